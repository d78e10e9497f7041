/*
 * Writes menu items as JSON to a private app file, reads that file back as a string, and parses
 * menu JSON into a MenuPojo. Parsing also fills static lists of sub-menu titles and URLs, which
 * instance getters hand out. Those lists therefore reflect the last parse that found a "menuItems"
 * array, and they are null before any.
 */
package menu;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtil {
	private final static Logger log = Logger
			.getLogger(JsonParserUtil.class.getName());
	/**
	 * Reads go in 10240-byte chunks.
	 */
	private final static int DEFAULT_BUFFER_SIZE = 1024 * 10;
	/**
	 * One list of sub-menu titles for each parent item with subMenuItems, in feed order.
	 * strArrayURL holds the matching URLs at the same indices.
	 */
	private static ArrayList<ArrayList<String>> strArray;
	private static ArrayList<ArrayList<String>> strArrayURL;
	/**
	 * strTitleURL and strTitleWhole are the same sub-menu URLs and titles flattened across all
	 * parents. subMenuContains holds the parent titles.
	 */
	private static ArrayList<String> strTitleURL;
	private static ArrayList<String> strTitleWhole;
	private static ArrayList<String> subMenuContains;

	public static void saveJsonMenuArrayList(Activity ma,
			ArrayList<MenuItemPojo> menuItems) {
		// Each item is followed by ", ", and the last two characters are then cut. For example,
		// items A and B give {"menuItems":[A, B followed by the closing part.
		StringBuffer jsonStringBuffer = new StringBuffer("{\"menuItems\":[");
		for (MenuItemPojo mip : menuItems) {
			jsonStringBuffer.append(mip.toJson());
			jsonStringBuffer.append(", ");
		}
		String jsonString = jsonStringBuffer.toString();
		jsonString = jsonString.substring(0, jsonString.length() - 2);
		// The "updated" value is a fixed constant, not the time of saving.
		jsonString = jsonString + "], \"updated\": \"" + "2010.10.09 10:00"
				+ "\"}";
		try {
			// MODE_PRIVATE replaces any earlier file of this name.
			FileOutputStream fos = ma.openFileOutput("menu_items_v2.obj", Activity.MODE_PRIVATE);
			fos.write(jsonString.getBytes());
			fos.close();
		} catch (IOException ioe) {
			log.log(Level.SEVERE, "IOE " + ioe.getMessage());
		}
	}

	public static String loadJsonObjectFromDisk(Activity ma) {
		String filename = "menu_items_v2.obj";
		String jsonString = "";
		try {
			FileInputStream fis;
			// Same directory that openFileOutput writes to. If the file is missing, openFileInput
			// throws FileNotFoundException, which is logged, and an empty string is returned.
			File file = new File(ma.getFilesDir().getAbsolutePath() + "/"
					+ filename);
			if (file.exists()) {
				log.info("file is last modified " + file.lastModified());
				fis = new FileInputStream(file);
			} else {
				fis = ma.openFileInput(filename);
			}
			// The bytes are decoded once at the end, so a character split between two reads stays
			// whole.
			ByteArrayOutputStream jsonBuffer = new ByteArrayOutputStream();
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

			int read;
			// Stops at end of stream, when read returns -1.
			while ((read = fis.read(buffer)) > 0) {
				jsonBuffer.write(buffer, 0, read);
			}
			// Decoded once with the platform default charset, so a character split across two
			// reads stays whole.
			jsonString = jsonBuffer.toString();
			fis.close();
		} catch (FileNotFoundException e) {
			log.log(Level.SEVERE, "File not found " + e.getMessage());
		} catch (IOException ioe) {
			log.log(Level.SEVERE, "IOE " + ioe.getMessage());
		}
		return jsonString;
	}

	/**
	 * Invalid or empty input is logged and gives a MenuPojo with no items and no updated value. If
	 * an error occurs partway through, the items parsed so far are kept and updated stays unset.
	 */
	public static MenuPojo parseJsonMenuString(String jsonMenuString) {
		ArrayList<MenuItemPojo> menuItems = new ArrayList<MenuItemPojo>();
		MenuPojo mp = new MenuPojo();

		try {
			JSONObject jsonObj = new JSONObject(jsonMenuString);
			// menuItems will become a list of all the menuItems in the "top"
			// JSON
			// array
			JSONArray menuArray = jsonObj.getJSONArray("menuItems");
			// The static lists are reset only after the "menuItems" array is found, so input that
			// fails earlier leaves the previous lists in place.
			subMenuContains = new ArrayList<String>();
			strTitleWhole = new ArrayList<String>();
			strArray = new ArrayList<ArrayList<String>>();
			strArrayURL = new ArrayList<ArrayList<String>>();
			strTitleURL = new ArrayList<String>();

			for (int x = 0; x < menuArray.length(); x++) {
				JSONObject item = menuArray.getJSONObject(x);
				MenuItemPojo mip = new MenuItemPojo();

				// the title and link is always in a menu item
				mip.setTitle(item.getString("title"));
				mip.setLink(item.getString("url"));

				// Sub-menu errors are swallowed here, so the parent item is still added. Its title
				// is already in subMenuContains and some of its URLs may be in the flat lists, but
				// no row goes into strArray.
				if (item.has("subMenuItems")) {
					try {
						JSONArray subMenuArray = item.getJSONArray("subMenuItems");
						subMenuContains.add(item.getString("title"));

						ArrayList<String> arrayTitles = new ArrayList<String>();
						ArrayList<String> arrayUrls = new ArrayList<String>();
						for (int i = 0; i < subMenuArray.length(); i++) {
							strTitleURL.add(subMenuArray.getJSONObject(i).getString("url"));
							strTitleWhole.add(subMenuArray.getJSONObject(i) .getString("title"));
							arrayTitles.add(subMenuArray.getJSONObject(i).getString("title"));
							arrayUrls.add(subMenuArray.getJSONObject(i).getString("url"));
						}
						strArray.add(arrayTitles);
						strArrayURL.add(arrayUrls);
					} catch (Exception ex) {
					}
				}
				if (item.has("order"))
					mip.setOrderUrl(item.getString("order"));
				if (item.has("default"))
					mip.setDef(item.getBoolean("default"));

				menuItems.add(mip);
			}
			// A missing "updated" key throws only after all items are collected, so the items
			// survive while updated stays unset.
			String updated = jsonObj.getString("updated");
			mp.setUpdated(updated);
		} catch (JSONException e) {
			log.log(Level.SEVERE, "JsonException " + e.getMessage());
		}
		mp.setItems(menuItems);
		return mp;
	}

	/**
	 * Each getter returns the static list itself, so callers share it, and the next parse can
	 * replace it.
	 */
	public ArrayList<String> getTitleWhole() {
		return strTitleWhole;
	}

	public ArrayList<String> getSubMenuContains() {
		return subMenuContains;
	}

	public ArrayList<ArrayList<String>> getStrArray() {
		return strArray;
	}

	public ArrayList<String> getLinkURL() {
		return strTitleURL;
	}
}
