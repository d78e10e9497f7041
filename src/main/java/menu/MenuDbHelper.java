package menu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the last menu feed and the time it was stored, so JsonMenuTask can use the stored copy
 * while it is from this month and this app version.
 */
public class MenuDbHelper extends SQLiteOpenHelper {
	private static final String tableItems = "menuitems";
	private static final String tableUpdated = "updated";

	public MenuDbHelper(Context context) {
		super(context, "menu", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + tableItems + " (_id integer primary key autoincrement, title TEXT, link TEXT, orderurl TEXT, def INTEGER);");
		db.execSQL("create table " + tableUpdated + " (_id integer primary key autoincrement, updated TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Zero or one row: the stored time, read with getLastUpdated(Cursor).
	 */
	public Cursor getLastUpdated() {
		return getReadableDatabase().query(tableUpdated, new String[] { "updated" }, null, null, null, null, "_id desc", "1");
	}

	public String getLastUpdated(Cursor c) {
		return c.getString(0);
	}

	public void insertUpdated(String updated) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(tableUpdated, null, null);
		ContentValues values = new ContentValues();
		values.put("updated", updated);
		db.insert(tableUpdated, null, values);
	}

	/**
	 * With replace, the stored items are deleted first, so the table holds just these.
	 */
	public void insert(ArrayList<MenuItemPojo> items, boolean replace) {
		SQLiteDatabase db = getWritableDatabase();
		if (replace)
			db.delete(tableItems, null, null);
		for (MenuItemPojo item : items) {
			ContentValues values = new ContentValues();
			values.put("title", item.getTitle());
			values.put("link", item.getLink());
			values.put("orderurl", item.getOrderUrl());
			values.put("def", item.getDef() ? 1 : 0);
			db.insert(tableItems, null, values);
		}
	}

	public ArrayList<MenuItemPojo> getMenuItems() {
		ArrayList<MenuItemPojo> items = new ArrayList<MenuItemPojo>();
		Cursor c = getReadableDatabase().query(tableItems, new String[] { "title", "link", "orderurl", "def" }, null, null, null, null, "_id");
		while (c.moveToNext()) {
			MenuItemPojo item = new MenuItemPojo(c.getString(0), c.getString(1));
			item.setOrderUrl(c.getString(2));
			item.setDef(c.getInt(3) == 1);
			items.add(item);
		}
		c.close();
		return items;
	}
}
