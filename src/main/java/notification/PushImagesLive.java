/*
 * Downloads an image from a URL and rewraps its bitmap in a new BitmapDrawable, returning null on
 * any failure and saving the exception text in the default shared preferences under
 * "pushImageError".
 */
package notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.net.URL;

public class PushImagesLive {

    public static Drawable LoadImageFromWebOperations(String url, Context context) {

        Drawable drawable = null;
        try {
            InputStream inputStream = (InputStream)new URL(url).getContent();
            Drawable fetched = Drawable.createFromStream(inputStream, "1");
            inputStream.close();
            // The cast needs the decoded drawable to be a BitmapDrawable. A stream that cannot be
            // decoded, or a drawable of another kind, ends in the catch block, so null is
            // returned.
            Bitmap d = ((BitmapDrawable)fetched).getBitmap();
            drawable = new BitmapDrawable(null, d);
        }catch (Exception e) {
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pre.edit();

            editor.putString("pushImageError", ""+e.toString());
            editor.commit();
        }
        return drawable ;
    }

}
