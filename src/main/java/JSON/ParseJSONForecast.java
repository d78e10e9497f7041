/*
 * Fetches a weather forecast over HTTP and fills up to five day slots in the given views. A
 * reverse-geocode request built from the WeatherPojo coordinates returns a local_url, and that
 * value picks the forecast feed. Each forecast entry whose period is "2" fills the next slot with
 * a day label, a symbol image and a temperature. Its image also gets a click listener that shows
 * more details in a toast. A static flag, shared by all instances, skips the work once five slots
 * have been filled. Network and parse failures are caught and printed, and the views keep whatever
 * they already showed.
 */
package JSON;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import collection.InternetConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weather.Weather;
import weather.WeatherPojo;

public class ParseJSONForecast {
	/**
	 * Both are static and reset to new empty strings on each load; they hold the raw geocode and
	 * forecast responses.
	 */
	private static String json;
	private static String json2;
	/**
	 * Set only after all five slots are filled and never cleared here, so it stays true for the
	 * rest of the process.
	 */
	private static boolean isLoaded;
	
	@SuppressLint("NewApi")
	public void setForecast(final Context context, ImageView[] imgs, TextView[] txts, TextView[] txtsDay, LinearLayout linWeather)
	{
		// A loaded state is still refreshed when the first two day labels are both empty, for
		// example when the views were created anew.
		if (isLoaded && (!txtsDay[0].getText().toString().equals("") || !txtsDay[1].getText().toString().equals("")))
			return;
		new InternetConnection().setInternet(context);
		// When there is no connection, nothing is fetched and the views are left unchanged.
		if (new InternetConnection().isConnected())
		{
			json = new String();
			json2 = new String();
			try {
				String lat = WeatherPojo.getLat();
				String lon = WeatherPojo.getLon();
				// If getData gets a non-200 reply it returns an empty string, and the JSONObject
				// constructor throws; the catch at the end handles it.
				json = getData("http://tux.newspaper.example/yr/json/reverseGeoCode.json?latlng="+lat+","+lon+"&provider=cities");
				String l = json.toString();
				JSONObject jsonObj = new JSONObject(l);
				String local_url = jsonObj.getString("local_url"); 
				json2 = getData("http://tuxcache.newspaper.example/yr/"+local_url+"/varsel.json");
				String l2 = json2.toString();

				// Parse the forecast JSON.
				JSONObject jsonObj2 = new JSONObject(l2);
				JSONObject obj = jsonObj2.getJSONObject("forecast");
				JSONArray ja = obj.getJSONArray("text_tabular");
				// i counts the filled slots and indexes imgs, txts and txtsDay, so each array must
				// hold at least five elements.
				int i = 0;
				for (int e = 0; e < ja.length(); e++)
				{
					final JSONObject jsonLinks = ja.getJSONObject(e);
					String jsonName = jsonLinks.getString("period");
					
					if (jsonName.equals("2"))
					{
						// The first three letters of time_from are mapped to Norwegian
						// abbreviations; any other value is shown unchanged.
						String day = jsonLinks.getString("time_from").substring(0, 3);
						final String toastDay;
						if(day.equals("Mon"))
							day = "Man";
						else if(day.equals("Thu"))
							day = "Tor";
						else if(day.equals("Wed"))
							day = "Ons";
						else if(day.equals("Tue"))
							day = "Tir";
						else if(day.equals("Fri"))
							day = "Fre";
						else if(day.equals("Sat"))
							day = "L\u00f8r";
						else if(day.equals("Sun"))
							day = "S\u00f8n";
						
						// A final copy is needed so the anonymous click listener can capture the
						// day.
						toastDay = day;
						txtsDay[i].setText(day);

						int s = Integer.parseInt(jsonLinks.getString("symbol_number"));
						Drawable img = new Weather().findWeatherSymbol(s, context);
						// On older API levels, or when no symbol is found, the slot keeps its
						// previous image.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && img != null)
							imgs[i].setBackground(img);
						
						String temp = jsonLinks.getString("temperature_value");
						// The last two characters are cut off and a degree sign is appended, so
						// "12.0" becomes "12°".
						txts[i].setText(temp.substring(0, temp.length()-2) + Html.fromHtml("&#176;"));
						imgs[i].setOnClickListener(new View.OnClickListener()
						{
						@Override
						public void onClick(View v) {
						try {
							// The entry is read when the user clicks; the day plus "dag" gives a
							// full weekday name, so "Man" becomes "Mandag".
							Toast toast = Toast.makeText(context, toastDay+"dag\n"+jsonLinks.getString("symbol_name")+"\nVindretning: "+jsonLinks.getString("windDirection_name")+"\nVindhastighet: "+jsonLinks.getString("windSpeed_name"), Toast.LENGTH_LONG);
							toast.show();
						} catch (JSONException e) {e.printStackTrace();}
						}
						});
						// If the feed has fewer than five period-2 entries, the flag stays false
						// and the next call fetches again.
						if (++i == 5)
						{
							isLoaded = true;
							return;
						}
					}
				}
			} catch (Exception e) {
				System.out.println(e);
			} 
		}
	}
	
	/**
	 * Returns the body lines joined with no separators, or an empty string for any status other
	 * than 200; connect and read each time out after 10 seconds, and exceptions reach the caller.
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
}
