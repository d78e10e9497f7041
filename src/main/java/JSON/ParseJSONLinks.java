/*
 * Holds the link strings the app uses, most of them read from the string resources of the given
 * Context. setLinks fills the front page, redirect and weather links. It also fills the static
 * video, most-shared, real-estate, menu and ad-host values. setLinksJSON fills the account and
 * menu links, once per instance. Static fields are shared by all instances and stay null until
 * setLinks has run on any one of them. Instance fields belong only to the object that loaded them.
 */
package JSON;

import android.content.Context;

import java.util.ArrayList;

import no.obvazo.app.R;

public class ParseJSONLinks {

	private static StringBuilder json;
	private static String videocategories;
	private static String baseurlvideos;
	private static String mostshared;
	private static String realestate;
	private static String menufeed;
	/**
	 * Holds host names. A new list is built on each setLinks call, so references handed out
	 * earlier keep the old list.
	 */
	private static ArrayList<String> ad_urls;
	private String weatherUpdate;
	private String frontpage;
	private String serverredirecturi;
	private String readinglist;
	private String notication;
	private String profile;
	private String buyAb;
	private String customerservice;
	private String Acard;
	private String annonsermobile;
	private String readpaper;
	private String aboutAP;
	
	/**
	 * The static getters return null until setLinks has run at least once in the process.
	 */
	public static String getMostShared() {
		return mostshared;
	}
	
	public static String getVideoBase() {
		return baseurlvideos;
	}
	
	public static String getVideoCategories() {
		return videocategories;
	}
	
	public static String getMenuFeed() {
		return menufeed;
	}
	
	public static String getRealestate() {
		return realestate;
	}
	
	/**
	 * The instance getters return null until this same instance has run setLinks (first three) or
	 * setLinksJSON (the rest).
	 */
	public String getWeatherUpdate() {
		return this.weatherUpdate;
	}

	public String getFrontPageURL() {
		return this.frontpage;
	}

	public String getServerRedirectURI() {
		return this.serverredirecturi;
	}

	public String getReadinglist() {
		return this.readinglist;
	}

	public String getNotication() {
		return this.notication;
	}

	public String getProfile() {
		return this.profile;
	}

	public String getBuyAb() {
		return this.buyAb;
	}

	public String getCustomerservice() {
		return this.customerservice;
	}

	public String getAcard() {
		return this.Acard;
	}

	public String getAnnonsermobile() {
		return this.annonsermobile;
	}

	public String getReadpaper() {
		return this.readpaper;
	}

	public String getAboutAP() {
		return this.aboutAP;
	}

	/**
	 * readinglist acts as the loaded marker, so the resources are read only on the first call per
	 * instance and are not refreshed afterwards.
	 */
	public void setLinksJSON(Context context)
	{
		if (this.readinglist == null)
		{
			setLinkRight(context);
		}
	}
	
	private void setLinkRight(Context context) {
		// Every referenced string resource must exist; Resources.getString throws
		// Resources.NotFoundException otherwise.
		this.readinglist = context.getResources().getString(R.string.strReadinglist);
		this.notication = context.getResources().getString(R.string.strNotification);
		this.profile = context.getResources().getString(R.string.strProfile);
		this.buyAb = context.getResources().getString(R.string.strBuyAb);
		this.customerservice = context.getResources().getString(R.string.strCustomerService);
		this.Acard = context.getResources().getString(R.string.strACard);
		this.annonsermobile = context.getResources().getString(R.string.strAnnonserMobile);
		this.readpaper = context.getResources().getString(R.string.strReadTodayPaper);
		this.aboutAP = context.getResources().getString(R.string.strAboutApp);
	}

	public ArrayList<String> getAD_URLS()
	{
		return ad_urls;
	}
	
	/**
	 * Each call reloads every value and replaces the shared static fields.
	 */
	public void setLinks(final Context context)
	{
		setLinkDiv(context);
	}
	
	private void setLinkDiv(final Context context) {
		this.frontpage = context.getResources().getString(R.string.strFrontPage);
		this.serverredirecturi = context.getResources().getString(R.string.strServerRedirectUri);
		this.weatherUpdate = context.getResources().getString(R.string.strWeatherUpdate);
		// Both values are replaced a few lines below by fixed URLs, so the resource strings read
		// here do not survive the call.
		baseurlvideos = context.getResources().getString(R.string.strBaseVideo);
		videocategories = context.getResources().getString(R.string.strVideoCategory);
		realestate = "http://mobil.newspaper.example/bolig/boligannonser/?classifiedBoxCarouselId=AP_Volume&classifiedBoxCategoryId=all&hideTopBottom=true";
		menufeed =  context.getResources().getString(R.string.strMenuFeed);
		
		videocategories = "http://mobilweb.newspaper.example/json/video/video_categories.json";
		baseurlvideos = "http://mobilweb.newspaper.example/json/video/";
		
		// ParseJSONShared reads this value through getMostShared and falls back to the same URL
		// when it is empty.
		mostshared = "http://lisa.newspaper.example/shared/mestdelt_feed.json";
		
		// Hosts are added in a fixed order; the list is not sorted or deduplicated.
		ad_urls = new ArrayList<String>();
		ad_urls.add("adserver.adtech.de");
		ad_urls.add("a.adtech.de");
		ad_urls.add("track.adform.net");
		ad_urls.add("pliing.com");
		ad_urls.add("pliing.se");
		ad_urls.add("godetilbud.newspaper.example");
		ad_urls.add("www.finn.no");
		ad_urls.add("restaurantguiden.cityguide.example");
		ad_urls.add("helios.newspaper.example");
	}
}
