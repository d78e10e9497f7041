/*
 * Fills two static lists, the side menu's group titles and their URLs, then builds a map from each
 * title to its child titles. createGroupList must run first, because createCollection walks the
 * static groupList it leaves behind.
 */
package menu;

import JSON.ParseJSONLinks;

import android.content.Context;
import android.os.Build;
import android.widget.ExpandableListView;

import collection.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Expandlist {
	/**
	 * Both lists are replaced on every createGroupList call. The real-estate link is added to the
	 * URL list alone, so from that point each URL is one position after the title added with it.
	 */
	public static ArrayList<String> groupList;
	public static ArrayList<String> groupListURLs;
	/**
	 * Shared scratch field. loadChild replaces it with a new list each time, so each map entry
	 * gets its own list.
	 */
	private static List<String> childList;

	public List<String> createGroupList(Context context, ExpandableListView expListView, ArrayList<MenuItemPojo> menuItems) {
		groupList = new ArrayList<String>();
		groupListURLs = new ArrayList<String>();

		groupList.add("Forside");
		groupListURLs.add("http://www.citysite.example/wrapper");

		groupList.add("Nyheter");
		groupListURLs.add("http://www.citysite.example/nyheter/?hideTopBottom=true");

		groupList.add("Byutvikling");
		groupListURLs.add("http://www.citysite.example/nyheter/byutvikling/?hideTopBottom=true");

		groupList.add("Restaurantguiden");
		groupListURLs.add("http://restaurantguiden.citysite.example/");

		groupList.add("Oslopuls");
		groupListURLs.add("http://www.citysite.example/oslopuls/?hideTopBottom=true");

		groupList.add("Sulten");
		groupListURLs.add("http://www.citysite.example/sulten/?hideTopBottom=true");

		groupList.add("Shopping");
		groupListURLs.add("http://www.citysite.example/shopping/?hideTopBottom=true");

		groupList.add("Blogg");
		groupListURLs.add("http://www.citysite.example/blogg/?hideTopBottom=true");

		groupList.add("Bokstavkjeks og singelliv");
		groupListURLs.add("http://www.citysite.example/bokstavkjeksogsingelliv/");

		groupList.add("Bo i Oslo");
		groupListURLs.add("http://www.citysite.example/boioslo/?hideTopBottom=true");

		groupList.add("Sprek");
		groupListURLs.add("http://www.citysite.example/sprek/?hideTopBottom=true");

		groupList.add("Oslos Beste");
		groupListURLs.add("http://www.citysite.example/oslosbeste/?hideTopBottom=true");

		groupList.add("Fiks dette!");
		groupListURLs.add("http://fiksdette.citysite.example/");

		groupList.add("Sykkelpatruljen");
		groupListURLs.add("http://www.citysite.example/nyheter/sykkelpatruljen/?hideTopBottom=true");

		groupList.add("Grønne jenter");
		groupListURLs.add("http://www.citysite.example/gronnejenter/?hideTopBottom=true");

		groupList.add("Aftenposten");
		groupListURLs.add("http://www.newspaper.example/?hideTopBottom=true");

		groupListURLs.add(ParseJSONLinks.getRealestate());

		// The extra blank-titled row and its URL are added only when the manufacturer string does
		// not contain lower-case "samsung" and the device runs KitKat (API 19) or later.
		if (!Store.getManufacturer().contains("samsung")
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			groupList.add("");
			groupListURLs.add("http://mobil.newspaper.example/?hideTopBottom=true");
		}

		return groupList;
	}

	/**
	 * "Oslopuls" gets three children and "Sulten" two. Every other title gets a single empty
	 * string, so each group reports at least one child.
	 */
	public LinkedHashMap<String, List<String>> createCollection() {
		// preparing the child collection
		LinkedHashMap<String, List<String>> childCollection = new LinkedHashMap<String, List<String>>();
		String[] norge = { "Film", "Musikk", "Hva-skjer-kalender" };
		String[] tripit = { "Restaurantanmeldelser", "Restaurantsøk" };

		String[] empty = { "" };
		try {
			// If createGroupList has not run, groupList is null. The exception lands in the catch,
			// which stores the current childList under the empty title.
			if (groupList.size() != 0 ) {
				for (String group : groupList) {
					if (group.equals("Oslopuls")) {
						loadChild(norge);
					} else if (group.equals("Sulten"))
						loadChild(tripit);
					else
						loadChild(empty);

					// A LinkedHashMap keeps the menu order. A repeated title keeps its first
					// position, but its value is replaced.
					childCollection.put(group, childList);
				}
			}
		} catch (Exception ex)
		{
			childCollection.put("", childList);
		}

		return childCollection;

	}

	/**
	 * Copies the given titles, in order, into a fresh list assigned to childList.
	 */
	private void loadChild(String[] norge) {
		childList = new ArrayList<String>();
		for (String model : norge)
			childList.add(model);

	}
}
