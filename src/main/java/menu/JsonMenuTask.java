package menu;

import JSON.ParseJSONLinks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import collection.HttpGetData;
import collection.Store;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

import no.obvazo.app.Main;

/**
 * Loads the menu feed in the background and hands the menu items to the main activity.
 */
public class JsonMenuTask extends AsyncTask<Integer, Integer, String> {
	private Main ma = null;
	private String jsonFeed = "";
	private MenuPojo mp = new MenuPojo();
	private static Logger log = Logger.getLogger(JsonMenuTask.class.getName());

	/**
	 * The context must be a Main, or this throws ClassCastException.
	 */
	public JsonMenuTask(Context context) {
		ma = (Main) context;
		jsonFeed = ParseJSONLinks.getMenuFeed();
	}

	public static ArrayList<MenuItemPojo> getStaticMenu() {
		ArrayList<MenuItemPojo> items = new ArrayList<MenuItemPojo>();
		items.add(new MenuItemPojo("Laster meny",
				"http://citysite.example/wrapper"));

		return items;
	}

	/**
	 * Runs on the UI thread and hands the chosen items to Main.
	 */
	@Override
    protected void onPostExecute(String result) {
		log.info("This is onPostExecute " + mp.getItems().size());
	    ma.setMenuItems(mp.getItems());
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected String doInBackground(Integer... params) {
	    mp.getItems().clear();
		String menuJsonStringFromUrl = getMenuJsonString();
		// The feed is fetched and parsed on every run, even when the stored copy ends up being
		// used.
		MenuPojo menuPojoExternal = parseJsonMenuString(menuJsonStringFromUrl);
		MenuDbHelper mdb = new MenuDbHelper(ma);
		Cursor c = mdb.getLastUpdated();
		String lastUpdated = "";
		// With no stored timestamp, lastUpdated stays "".
		if (c.getCount() >= 1) {
			c.moveToFirst();
			lastUpdated = mdb.getLastUpdated(c);
		}
		c.close();

		String month = "";
		String formatedNow = "";
		try {
			String format = "yyyy.MM.dd HH:mm";
			formatedNow = new SimpleDateFormat(format).format(new Date());
			// In "yyyy.MM.dd HH:mm", substring(0,7) is the year and month. month is set before
			// lastUpdated is cut, so an empty lastUpdated throws only on its own substring. It
			// then stays "" and forces a refresh below.
			month = formatedNow.substring(0,7);
			lastUpdated = lastUpdated.substring(0, 7);
		} catch (Exception ex) {

		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(new Store().getActivityContext());
		String API = "";
		try {
			API = new Store().getActivityContext().getPackageManager()
					.getPackageInfo(
							new Store().getActivityContext().getPackageName(),
							0).versionName;
		} catch (Exception e) {
			System.out.println(e);
		}

		// The database is rewritten whenever the stored app version name is missing or differs
		// from the installed one. The new version is saved only after the items are written. A
		// feed that gave no items (a failed fetch) never replaces the stored menu.
		if (!menuPojoExternal.getItems().isEmpty() && (sp.getString("androidAppAPI", "").equals("")
				|| !sp.getString("androidAppAPI", "").equals(API))) {
			mdb.insertUpdated(formatedNow);
			mdb.insert(menuPojoExternal.getItems(), true);
			mp = menuPojoExternal;
			try {
				SharedPreferences.Editor editor = sp
						.edit();
				editor.putString(
						"androidAppAPI",
						new Store().getActivityContext()
								.getPackageManager()
								.getPackageInfo(
										new Store()
												.getActivityContext()
												.getPackageName(), 0).versionName);
				editor.commit();
			} catch (Exception e) {
				System.out.println("" + e);
			}
		} else {
			/** If the database was updated in another month, replace the database */
				if (!menuPojoExternal.getItems().isEmpty() && !lastUpdated.equals(month)) {
					mdb.insertUpdated(formatedNow);
					mdb.insert(menuPojoExternal.getItems(), true);
					mp = menuPojoExternal;
				}
				/** values in database is up to date and okay for use, or the feed gave nothing */
				else {
					ArrayList<MenuItemPojo> menuItems = mdb.getMenuItems();
					mp.setItems(menuItems);
				}

		}
		mdb.close();
		return "";
	}

	/**
	 * 
	 * @return the menu feed as a JSON string, or an empty string on failure
	 */
	private String getMenuJsonString() {
		String jsonString = "";
		try {
			String uri;

			// A null feed link gives an empty string, which later fails JSON parsing.
			if(jsonFeed != null) {
				uri = jsonFeed;
				String json = new HttpGetData().getData(uri);
				 // getBytes() encodes with the platform default charset, and the bytes are then
				 // decoded as UTF-8.
				 jsonString = new String(json.toString().getBytes(), "utf-8");	
			}
		} catch (IOException ioe) {
		} catch (URISyntaxException er) {
		} catch (Exception e) {
		}

		return jsonString;
	}

	/**
	 * @param jsonMenuString
	 *            - the menu feed as a JSON string
	 * @return - the parsed menu
	 */
	private MenuPojo parseJsonMenuString(String jsonMenuString) {
		return JsonParserUtil.parseJsonMenuString(jsonMenuString);
	}

}
