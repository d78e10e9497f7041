/*
 * Downloads the list of recent push notifications and keeps their URL, message, push time and
 * image entries in four static lists. The lists are filled side by side and shared by all
 * instances. When no last-read URL is passed, setValues saves the newest one under "lastReadURL"
 * in the given preferences. Unless loadAll is set, it also records how far down the list the
 * last-read URL appears. Consecutive duplicate messages are skipped. The getters return the lists
 * from the latest call, or null before the first one.
 */
package JSON;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import collection.InternetConnection;
import collection.Store;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJSONPush {
	private static ArrayList<String> arrUrl;
	private static ArrayList<String> arrMsg;
	private static ArrayList<String> arrTime; 
	private static ArrayList<Drawable> arrDrawable;
	/**
	 * Assigned only when the last-read URL is found. Otherwise it keeps the value from an earlier
	 * call, starting at 0.
	 */
	private static int numberUnRead;

	public static int getNumberUnRead()
	{
		return numberUnRead;
	}
	
	public ArrayList<String> getArrUrl()
	{
		return arrUrl;
	}

	public ArrayList<String> getArrMsg()
	{
		return arrMsg;
	}

	public ArrayList<String> getArrTime()
	{
		return arrTime;
	}

	public ArrayList<Drawable> getArticleDrawable()
	{
		return arrDrawable;
	}
	
	/**
	 * Returns the body lines joined with no separators, or an empty string for any status other
	 * than 200; the timeouts are 10 seconds and exceptions reach the caller.
	 */
	protected String getData(String jsonFeed) throws Exception
	{
		StringBuilder sb=new StringBuilder();
		URL url = new URL(jsonFeed);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		if (con.getResponseCode() == HttpURLConnection.HTTP_OK) 
		{ 
			BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
			   sb.append(line);
			}
			bis.close();
		}
		return sb.toString();
	}
	
	public void setValues(final Context context, boolean loadAll, String notificationUrl, SharedPreferences sp, int screenHeight)
	{
		try 
		{
			// New lists are created on each call, so lists that callers already hold are not
			// changed.
			arrUrl = new ArrayList<String>();
			arrMsg = new ArrayList<String>();
			arrTime = new ArrayList<String>();
			arrDrawable = new ArrayList<Drawable>();

			// If the download fails or the body is empty, this throws before the loop, and the
			// outer catch leaves all four lists empty.
			JSONArray ja = new JSONArray(getData("http://mm.newspaper.example/projects/apmobil/sistepush/pushlist.json"));

			// Parse the JSON.
			String previousMsg = "";
			// e is the position in the full array, duplicates included, so a last-read URL at
			// index 3 gives numberUnRead 3.
			for (int e = 0; e < ja.length(); e++)
			{
				try {
					JSONObject jsonLinks = ja.getJSONObject(e);
					String msg = jsonLinks.getString("msg");
					// Only the immediately preceding message is compared; the same message
					// appearing again later is kept.
					if (!previousMsg.equals(msg))
					{
						previousMsg = msg;
						// notificationUrl must not be null. When it is empty, it takes the first
						// URL, so the check below matches at e = 0 and numberUnRead becomes 0.
						if (notificationUrl.equals("") && e == 0) // Set latest article url/link into storedata for counting unread notifications.
						{
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("lastReadURL", jsonLinks.getString("url"));
							editor.commit();
							notificationUrl = jsonLinks.getString("url");
						}
						// With loadAll false, the matching entry itself is not listed, but the
						// entries after it still are. With loadAll true, every distinct message is
						// listed.
						if (!loadAll && notificationUrl.equals(jsonLinks.getString("url"))) // The position of the last read url is the number of unread notifications.
						{
							numberUnRead = e;
						}
						else
						{
							String imageUrl = jsonLinks.getString("image"); 
							// Image URLs are rewritten only on a fast connection: the w880 variant
							// when Store.getDeviceType is true, w680 when it is false and the
							// screen is taller than 2000 px, and otherwise unchanged.
							if (InternetConnection.isConnectedFast(context))
							{
								if (imageUrl.contains("appub1"))
									imageUrl = imageUrl.replace("appub1", "www");

								if (Store.getDeviceType())
									imageUrl = imageUrl.replace("w480c169", "w880c169");
								else if (!Store.getDeviceType() && screenHeight > 2000)
									imageUrl = imageUrl.replace("w480c169", "w680c169");
							}
							Drawable drawable = null;
							if (imageUrl.contains(".jpg"))
							{
							}
							arrUrl.add(jsonLinks.getString("url"));
							arrMsg.add(jsonLinks.getString("msg").trim());
							arrTime.add(jsonLinks.getString("timepushed"));
							arrDrawable.add(drawable);
						}
					}
				} catch (Exception e2) {
					// An entry that fails is printed and skipped, and the loop goes on with the
					// next one.
					System.out.println(e2);
				}
			}

			// On devices whose manufacturer string lacks "samsung", every list ends with one blank
			// item.
			if (!Store.getManufacturer().contains("samsung")) // Append an empty item on non-Samsung devices.
			{
				arrUrl.add(" ");
				arrMsg.add(" ");
				arrTime.add(" ");
				arrDrawable.add(null);
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
