/*
 * Supplies pages to a ViewPager and takes the page count from Store. instantiateItem adds the
 * container itself at the running counter index and returns it as the page key. isViewFromObject
 * matches that key by identity. destroyItem removes the view and lowers the counter, so indices
 * follow adds and removes in pairs, and no state is saved for restore.
 */
package no.obvazo.app;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import collection.Store;

class MyPagerAdapter extends PagerAdapter {

	/**
	 * This is the insertion index for instantiateItem. destroyItem counts it down as it removes a
	 * page.
	 */
	int counter = 0;
	@Override 
	public int getCount() {
		return Store.getChildCount();
	}


	public static MyPagerAdapter create() {
		MyPagerAdapter adapter = new MyPagerAdapter();
		return adapter;
	}


	@Override
	public Object instantiateItem(View container, int position) {
		View view = container;
		((ViewPager) container).addView(view, counter);
		counter++;
		return view;
	}

	public int onPageSelected(int position) {
		
		return position;
	}

	@Override
	public float getPageWidth(int position) {
		// Each page fills the full pager width.
		return 1f;
	}
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view==((View)obj);
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		counter--;
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager restores no adapter state.
		return null;
	}
}
