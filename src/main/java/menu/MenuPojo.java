package menu;

import java.util.ArrayList;

/**
 * One parsed menu feed: its items and the feed's "updated" stamp.
 */
public class MenuPojo {
	private ArrayList<MenuItemPojo> items = new ArrayList<MenuItemPojo>();
	private String updated;

	public ArrayList<MenuItemPojo> getItems() {
		return items;
	}

	public void setItems(ArrayList<MenuItemPojo> items) {
		this.items = items;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}
}
