/*
 * Fetches the current weather for a latitude/longitude pair off the UI thread and shows it when
 * done. doInBackground reads the first entry of the feed's "weather" array into a WeatherPojo.
 * onPostExecute then passes that object to Weather.setWeather on the UI thread. Errors are logged,
 * and the UI update still runs afterwards.
 */
package weather;

import android.content.Context;
import android.os.AsyncTask;

import collection.HttpGetData;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonWeatherTask extends AsyncTask<String, Integer, String> {

	String jsonFeed = "";
	WeatherPojo wp = new WeatherPojo();
	/**
	 * When null, onPostExecute skips the UI update, so the fetch still runs but nothing is shown.
	 */
	Context context = null;

	public JsonWeatherTask(Context context) {
		this.context = context;
		// Base feed address; getData appends the query string to it.
		jsonFeed = "http://feeds.example/yr/json/jsonweather.json";
	}

	@Override
	protected void onPostExecute(String result) {
		if (context != null) {
			// Set resulting data to the fields in the app
			 new Weather().setWeather(wp, context);
		}
	}

	@Override
	protected String doInBackground(String... args) {

		StringBuilder c;

		JSONObject json;
		c = new StringBuilder();
		String lat = "";
		String lon = "";

		try {
			// Callers must pass latitude first and longitude second; fewer than two arguments
			// throws into the catch below.
			lat = args[0];
			lon = args[1];
			String result = getData(lat, lon);

			JSONArray jsonArray = new JSONObject(result).getJSONArray("weather");
			json = jsonArray.getJSONObject(0);

			// Most WeatherPojo fields are static, so values from earlier fetches stay visible
			// until overwritten here.
			wp = new WeatherPojo();
			wp.setDatetime(json.getString("datetime"));
			wp.setLat(json.getString("lat"));
			wp.setLon(json.getString("lon"));
			wp.setPlace(json.getString("place"));
			wp.setSymbol(json.getInt("symbol"));
			wp.setTemperature(json.getString("temperature"));
			wp.setVindhastighet(json.getString("vindhastighet"));
			wp.setVindretning(json.getString("vindretning"));

		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.getLogger(JsonWeatherTask.class.getName()).log(Level.SEVERE, null, ex);
		}
		// The return value is ignored; results travel through wp instead.
		return "";
	}

	protected String getData(String lat, String lon) throws Exception {

		URI url;
		String data = "";

		// Make query URL
		url = new URI(jsonFeed);

		// Coordinates are appended as given, e.g. 59.9 and 10.7 give "?lat=59.9&lon=10.7".
		data = new HttpGetData().getData(url + "?lat=" + lat + "&lon=" + lon);
		return data;
	}
}
