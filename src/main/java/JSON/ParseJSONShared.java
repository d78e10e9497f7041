/*
 * Loads the most-shared article feed and keeps the url, title, score and domain of each usable
 * article in four static lists. The lists are filled side by side and shared by all instances. The
 * feed URL comes from ParseJSONLinks, with a fixed fallback when it is empty.
 */
package JSON;

import android.content.Context;

import collection.HttpGetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJSONShared {
	private static ArrayList<String> arrUrl;
	private static ArrayList<String> arrTitle;
	private static ArrayList<String> arrScores;
	private static ArrayList<String> arrDomain;

	public ArrayList<String> getArrUrl()
	{
		return arrUrl;
	}

	public ArrayList<String> getArrTitle()
	{
		return arrTitle;
	}

	public ArrayList<String> getArrScores()
	{
		return arrScores;
	}

	public ArrayList<String> getArrDomain()
	{
		return arrDomain;
	}
	
	public void setLinks(Context context)
	{
		// The lists are reset first, so after a failed download the getters return empty lists
		// rather than the old data.
		arrUrl = new ArrayList<String>();
		arrTitle = new ArrayList<String>();
		arrScores = new ArrayList<String>();
		arrDomain = new ArrayList<String>();
		try 
		{
			// This is null until ParseJSONLinks.setLinks has run; equals then throws, the silent
			// catch below swallows it, and the lists stay empty.
			String jsonFeed =  ParseJSONLinks.getMostShared();
			if (jsonFeed.equals(""))
				jsonFeed = "http://lisa.newspaper.example/shared/mestdelt_feed.json";
			JSONArray ja = new JSONObject(new HttpGetData().getData(jsonFeed)).getJSONArray("articles");

			// Parse the JSON.
			for (int e = 0; e < ja.length(); e++)
			{
				try 
				{
					JSONObject jsonLinks = ja.getJSONObject(e);
					// An entry is skipped when its domain is the string "false" or its url is
					// shorter than 10 characters.
					if (!jsonLinks.getString("domain").equals("false") && jsonLinks.getString("url").length() >= 10)
					{
						arrUrl.add(jsonLinks.getString("url"));
						arrTitle.add(jsonLinks.getString("title").trim());
						arrScores.add(jsonLinks.getString("scores"));
						arrDomain.add(jsonLinks.getString("domain"));
					}
				} catch (Exception e2) {
					System.out.println(e2);
				}
			}
		} catch (Exception e) {

		}
	}
}
