/*
 * Builds the rows of a two-level side menu shown in an ExpandableListView. Group rows show a title
 * and an icon chosen by matching the exact title text, with a different table below API 16. They
 * also show an expand button, made visible only for titles that the last parsed menu feed listed
 * with sub menu items. Child rows show their title in upper case, and children are looked up in a
 * map by group title. The inflater, resources and list view all come from new Store() instances,
 * so Store must already hold the activity context and list view before the list draws.
 */
package menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import collection.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.obvazo.app.R;

/**
 * Side-menu adapter. Groups are menu titles, and the children of a group come
 * from childCollections, keyed by that title.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Keyed by group title, so every title in groups needs an entry here, or the child lookups
	 * throw.
	 */
	private Map<String, List<String>> childCollections;
	private List<String> groups;

	/**
	 * Static, so one value is shared by every group row and every adapter. The click handler
	 * re-reads the real state from the list before using it.
	 */
	static boolean erExpanded = false;
	/**
	 * The order of adds fixes the indices 0 to 10 that getGroupView uses to pick icons. For
	 * example, index 7 is R.drawable.nyheter and index 10 is R.drawable.sykkel.
	 */
	private ArrayList<Drawable> drawables = new ArrayList<Drawable>();

	public ExpandableListAdapter(Activity context, List<String> groups,
			Map<String, List<String>> childCollections) {

		this.childCollections = childCollections;
		this.groups = groups;

		// The list is created empty with each adapter, so it is filled once per instance.
		if (drawables.size() == 0) {
			drawables.add(context.getResources().getDrawable(R.drawable.forsiden));
			drawables.add(context.getResources().getDrawable(R.drawable.sprek));
			drawables.add(context.getResources().getDrawable(R.drawable.oslopuls));
			drawables.add(context.getResources().getDrawable(R.drawable.sulten));
			drawables.add(context.getResources().getDrawable(R.drawable.shopping));
			drawables.add(context.getResources().getDrawable(R.drawable.oslosbeste));
			drawables.add(context.getResources().getDrawable(R.drawable.ap));
			drawables.add(context.getResources().getDrawable(R.drawable.nyheter));
			drawables.add(context.getResources().getDrawable(R.drawable.fiksdette));
			drawables.add(context.getResources().getDrawable(R.drawable.ic_menu_rguiden));
			drawables.add(context.getResources().getDrawable(R.drawable.sykkel));
		}
	}

	/**
	 * Throws NullPointerException if a group title has no entry in childCollections.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return childCollections.get(groups.get(groupPosition)).get(
				childPosition);
	}

	/**
	 * A child id is only its position inside its group, so two groups can have children with the
	 * same id.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Reuses the recycled row when one is given and inflates listviewbarn only when none is. The
	 * typeface and text are set again every time, because a recycled row still holds an earlier
	 * child's text.
	 */
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		String childTitle = (String) getChild(groupPosition, childPosition);
		// Throws ClassCastException if the context held by Store is not an Activity.
		LayoutInflater inflater = ((Activity) new Store()
				.getActivityContext()).getLayoutInflater();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listviewbarn, null);
		}

		TextView item = (TextView) convertView.findViewById(R.id.txtMenuText);

		item.setTypeface(Store.getTypeface());
		// The title is upper-cased with the device's default locale.
		item.setText(childTitle.toUpperCase());

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// If either collection is missing, the group reports no children instead of throwing.
		if (childCollections == null || groups == null) {
			return 0;
		}
		// With the map from Expandlist.createCollection, "Oslopuls" gives 3, "Sulten" gives 2 and
		// every other title gives 1, an empty string.
		return childCollections.get(groups.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		if (groups != null) {
			return groups.size();
		} else {
			return 0;
		}
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The row is inflated fresh on every call and convertView is never reused, so the icon,
		// the button size and the click listener are always set on a new view.
		final String txtMenuText = (String) getGroup(groupPosition);
		LayoutInflater inflater = (LayoutInflater) ((Activity) new Store()
				.getActivityContext())
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.listviewpri, null);

		final Button btnExpand = (Button) convertView.findViewById(R.id.btnExpandListe);

		TextView item = (TextView) convertView.findViewById(R.id.txtMenuText);
		item.setText(txtMenuText);

		final Button img = (Button) convertView.findViewById(R.id.imgList);

		// Check that the platform supports API level 16
		if (Build.VERSION.SDK_INT >= 16) {
			if (txtMenuText.equals("Forside")) {
				img.setBackgroundDrawable(drawables.get(0));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Nyheter")
	                ||txtMenuText.equals("Byutvikling")
	                || txtMenuText.equals("Politikk")
	                || txtMenuText.equals("Blogg")
	                || txtMenuText.equals("Grønne jenter")
	                || txtMenuText.equals("Bo i Oslo")) {
	                img.setBackgroundDrawable(drawables.get(7));
	                img.setVisibility(View.VISIBLE);
	        } else if (txtMenuText.equals("Oslo Maraton")
	                || txtMenuText.equals("Sprek")) {
	                img.setBackgroundDrawable(drawables.get(1));
	                img.setVisibility(View.VISIBLE);
	        } else if (txtMenuText.equals("Oslopuls")
	                || txtMenuText.equals("Bokstavkjeks og singelliv")) {
	                img.setBackgroundDrawable(drawables.get(2));
	                img.setVisibility(View.VISIBLE);
	        } else if (txtMenuText.equals("Sulten")) {
	                img.setBackgroundDrawable(drawables.get(3));
	                img.setVisibility(View.VISIBLE);
	        } else if (txtMenuText.equals("Shopping")) {
	                img.setBackgroundDrawable(drawables.get(4));
	                img.setVisibility(View.VISIBLE);
	        } else if (txtMenuText.equals("Oslos Beste")) {
	                img.setBackgroundDrawable(drawables.get(5));
	                img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Aftenposten")) {
				img.setBackgroundDrawable(drawables.get(6));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Fiks dette!")) {
				img.setBackgroundDrawable(drawables.get(8));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Restaurantguiden")) {
				img.setBackgroundDrawable(drawables.get(9));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Sykkelpatruljen")) {
				img.setBackgroundDrawable(drawables.get(10));
				img.setVisibility(View.VISIBLE);
			} else
				img.setVisibility(View.INVISIBLE);
		} else {
			if (txtMenuText.equals("Forside")) {
				img.setBackgroundDrawable(drawables.get(0));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Aftenposten TV")) {
				img.setBackgroundDrawable(drawables.get(1));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Live")) {
				img.setBackgroundDrawable(drawables.get(2));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Restaurant")) {
				img.setBackgroundDrawable(drawables.get(3));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Mest delt i Norge")) {
				img.setBackgroundDrawable(drawables.get(4));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Siste nytt")) {
				img.setBackgroundDrawable(drawables.get(5));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Meninger")) {
				img.setBackgroundDrawable(drawables.get(6));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Sykkelpatruljen")) {
				img.setBackgroundDrawable(drawables.get(10));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Sport")) {
				img.setBackgroundDrawable(drawables.get(7));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Restaurantguiden")) {
				img.setBackgroundDrawable(drawables.get(9));
				img.setVisibility(View.VISIBLE);
			} else if (txtMenuText.equals("Dødsfall")) {
				img.setBackgroundDrawable(drawables.get(8));
				img.setVisibility(View.VISIBLE);
			}

			else
				img.setVisibility(View.INVISIBLE);
		}

		ViewGroup.LayoutParams params = img.getLayoutParams();
		ViewGroup.LayoutParams paramsExpand = btnExpand.getLayoutParams();
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this converts 26 dp to pixels for the current
		// screen. At density 2.0 that gives 52 px after the int cast.
		int intItemHeight = (int) TypedValue.applyDimension(1, 26, ((Activity) new Store().getActivityContext()).getResources()
						.getDisplayMetrics());
		// The icon and the expand button are both forced to the same square size.
		params.height = intItemHeight;
		params.width = intItemHeight;
		paramsExpand.height = intItemHeight;
		paramsExpand.width = intItemHeight;

		img.setLayoutParams(params);
		btnExpand.setLayoutParams(paramsExpand);

		final ExpandableListView exListView = new Store()
				.getExpandableListView();

		// erExpanded is static and shared by every group, so each click first reads this group's
		// own state from the list.
		btnExpand.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The group's real state is taken from the list view because erExpanded is shared
				// by all rows. When there is no list view it counts as collapsed, and neither
				// branch below acts.
				erExpanded = exListView != null && exListView.isGroupExpanded(groupPosition);
				// View.setBackground exists only from API 16, so older devices use
				// setBackgroundDrawable. The toggle logic is the same in both branches.
				if (Build.VERSION.SDK_INT >= 16) {
					if (!erExpanded && exListView != null) {
						exListView.expandGroup(groupPosition);
						v.setBackground(((Activity) new Store()
								.getActivityContext())
								.getResources()
								.getDrawable(
										R.drawable.ic_navigation_collapse));
						// Flips erExpanded so it matches the group's new state until the next
						// click reads it again.
						erExpanded = !erExpanded;
					} else if (erExpanded && exListView != null) {
						exListView.collapseGroup(groupPosition);
						v.setBackground(((Activity) new Store()
								.getActivityContext())
								.getResources()
								.getDrawable(R.drawable.ic_navigation_expand));
						erExpanded = erExpanded ? false : true;
					}
				} else {
					if (!erExpanded && exListView != null) {
						exListView.expandGroup(groupPosition);
						v.setBackgroundDrawable(new Store()
								.getActivityContext()
								.getResources()
								.getDrawable(R.drawable.ic_navigation_collapse));
						erExpanded = erExpanded ? false : true;
					} else if (erExpanded && exListView != null) {
						exListView.collapseGroup(groupPosition);
						v.setBackgroundDrawable(new Store()
								.getActivityContext()
								.getResources()
								.getDrawable(R.drawable.ic_navigation_expand));
						erExpanded = erExpanded ? false : true;
					}
				}
			}

		});

		// "Reise" is expanded each time its row is drawn. The loop below skips it, so it never
		// gets a visible expand button.
		if (txtMenuText.equals("Reise"))
			exListView.expandGroup(groupPosition);

		try {
			// This list is static and filled by JsonParserUtil.parseJsonMenuString. Before any
			// successful parse it is null, so size() throws, the empty catch swallows it, and the
			// button keeps the visibility the layout gives it.
			ArrayList<String> subMenuContains = new JsonParserUtil().getSubMenuContains();

			// show the expand button only for groups that have a sub menu
			for (int i = 0; i < subMenuContains.size(); i++) {
				// Returns at the first matching title. Each non-matching entry before that hides
				// the button. For example, with ["Oslopuls"] the row "Sulten" ends hidden, and
				// with an empty list the button keeps its layout visibility.
				if (txtMenuText.equals(subMenuContains.get(i))
						&& !txtMenuText.equals("Reise")) {
					btnExpand.setVisibility(View.VISIBLE);

					return convertView;

				} else
					btnExpand.setVisibility(View.INVISIBLE);
			}
		} catch (Exception ex) {
		}
		return convertView;
	}

	public boolean hasStableIds() {
		// Tells the list that ids stay tied to the same items; group ids are positions.
		return true;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

}
