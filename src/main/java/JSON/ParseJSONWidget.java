/*
 * Loads up to seven articles from the widget feed into five public static lists: title, local
 * publish time, teaser image, article URL and a "false" flag. JSON clears the old lists and calls
 * insertSubject when the SQLite adapter counts zero rows. It then fetches the feed through
 * HttpGetData. An entry missing urls, dates or title is skipped whole, while a missing teaser
 * keeps "placeholder". Published times arrive in UTC and are shown as local "HH:mm".
 */
package JSON;

import SQLite.SQLiteAdapter;

import android.content.Context;

import collection.HttpGetData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSONWidget {
	public static ArrayList<String> arrPublished;
	public static ArrayList<String> arrTitle;
	public static ArrayList<String> articleURL;
	public static ArrayList<String> imageLinks;
	public static ArrayList<String> arrMoreToFollow;

	public ArrayList<String> getImageLinks()
	{
		return imageLinks;
	}
	
	public ArrayList<String> getMoreToFollow()
	{
		return arrMoreToFollow;
	}
	
	public ArrayList<String> getArrayTitle()
	{
		return arrTitle;
	}
	
	public ArrayList<String> getArticleURL()
	{
		return articleURL;
	}
	
	public ArrayList<String> getArrayPublished()
	{
		return arrPublished;
	}

	/**
	 * Clears only when the four lists are non-null and arrTitle is not empty. This empties the
	 * list objects that callers may still hold; arrMoreToFollow is left alone.
	 */
	public void nuke()
	{
		if (imageLinks != null && arrPublished != null && arrTitle != null && articleURL != null && arrTitle.size() > 0) // Clear the old lists.
		{
			try 
			{
				imageLinks.clear();
				arrPublished.clear();
				arrTitle.clear();
				articleURL.clear();
			} catch (Exception e) {}
		}
	}

	public void JSON(Context context)
	{
		// Clear the old data and create new lists before parsing.
		nuke();
		imageLinks = new ArrayList<String>(); 
		arrTitle = new ArrayList<String>(); 
		articleURL = new ArrayList<String>();
		arrPublished = new ArrayList<String>(); 
		arrMoreToFollow = new ArrayList<String>();
		JSONArray entries = null;

		try {
			SQLiteAdapter sqlAdapter = new SQLiteAdapter(context);
			sqlAdapter.openToRead();
			if (sqlAdapter.countRows() == 0)
				sqlAdapter.insertSubject();
			sqlAdapter.close();

			JSONObject jsonObject = new HttpGetData().getWidgetJSON();
			entries = jsonObject.getJSONArray("articles");
		} catch (Exception e) {}
		// A failure in either the database step or the download leaves entries null, so the newly
		// created lists stay empty.
		if (entries == null || entries.length() == 0)
			return;
			
		// Always tries seven indexes. With fewer entries, the missing ones throw JSONException and
		// are skipped, so the lists hold fewer items.
		for (int i = 0; i < 7; i++) 
		{
			try 
			{
				JSONObject jsonObject = entries.getJSONObject(i);
				JSONObject images;
				JSONObject urls = jsonObject.getJSONObject("urls");
				String url = urls.getString("presentation");
				String published;
				String title;
				String image = "placeholder";
				
				published = jsonObject.getJSONObject("dates").getString("published");
				
				title = jsonObject.getString("title");
				try
				{
					images = jsonObject.getJSONObject("related").getJSONObject("images").getJSONObject("teaser");
					image = images.getString("src");
				} catch (Exception e) {}
				
				if (published.length() > 0)
				{
					try
					{
						// Captures the text between "T" and ".000Z"; the unescaped "." matches any
						// character.
						Pattern p = Pattern.compile("T(.*?).000Z");
						Matcher m = p.matcher(published);
						// The date before the "T", so the time zone's offset is that day's.
						String day = "";
						if (m.find())
						{
							// Keeps the date together with its "T", for example "2015-06-01T".
							day = published.substring(0, m.start() + 1);
							published = m.group(1);
							// Drops the last three characters, the seconds, so "23:10:00" becomes
							// "23:10".
							published = published.substring(0, published.length()-3);
						}
						SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
						// With no match, the value is parsed as a bare HH:mm in UTC. Any parse
						// error sets published to a single space.
						SimpleDateFormat utc = new SimpleDateFormat(day.equals("") ? "HH:mm" : "yyyy-MM-dd'T'HH:mm");
						utc.setTimeZone(TimeZone.getTimeZone("UTC"));
						// The UTC time is shown in the device's time zone. For example,
						// "2015-06-01T23:10" becomes "01:10" in Oslo, and "2015-01-01T23:10" "00:10".
						published = formatter.format(utc.parse(day + published));
					} catch (Exception e) {published = " ";}
				}

			// Store the parsed values.
				arrTitle.add(title);
				// An empty published string is stored unchanged.
				arrPublished.add(published);
				imageLinks.add(image);
				articleURL.add(url);
				// Every entry from this feed gets the flag "false".
				arrMoreToFollow.add("false");
			} catch (JSONException e2) {}
		}
	} //end JSON
}
