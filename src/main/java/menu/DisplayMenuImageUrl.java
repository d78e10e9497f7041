/*
 * Downloads an image from a URL, takes its bitmap and wraps it in a new BitmapDrawable kept in a
 * shared static field. If any step throws, it returns whatever that field last held, which is null
 * before the first success.
 */
package menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;

public class DisplayMenuImageUrl {
	public static Drawable drawable;

	public static Drawable LoadImageFromWebOperations(final String url, Context context) {
		try {
			InputStream inputStream = (InputStream) new URL(url).getContent();
			final Drawable d = Drawable.createFromStream(inputStream, "1");
			inputStream.close();
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			drawable = new BitmapDrawable(null, bitmap);
			return drawable;
		} catch (Exception e) {
			// fall back to the last successfully loaded image
			return drawable;
		}

	}
}
