package menu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One menu entry, with the keys of the menu feed: title, url, order and default.
 */
public class MenuItemPojo {
	private String title;
	private String link;
	private String orderUrl;
	private boolean def;

	public MenuItemPojo() {
	}

	public MenuItemPojo(String title, String link) {
		this.title = title;
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}

	public boolean getDef() {
		return def;
	}

	public void setDef(boolean def) {
		this.def = def;
	}

	/**
	 * The item as a feed entry, so parseJsonMenuString reads it back.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("url", link);
			if (orderUrl != null)
				json.put("order", orderUrl);
			json.put("default", def);
		} catch (JSONException e) {
		}
		return json.toString();
	}
}
