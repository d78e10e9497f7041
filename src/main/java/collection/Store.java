/*
 * Holds app-wide state in static fields: views, flags, the activity context, URLs and counters.
 * Every Store instance shares these fields, so new Store().setX in one class is seen by new
 * Store().getX anywhere. Some accessors are static and some are instance methods, but all of them
 * read and write the same static fields. Values live only in memory and start as Java defaults
 * (null, false, 0) until set, except strLastUrl, firstStart and topMenuHeight, which are set here.
 */
package collection;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class Store {
    private static Typeface typeface;
    /**
     * Starts as the empty string, so getLastURL does not return null even before setLastURL has
     * run.
     */
    private static String strLastUrl = "";
    private static boolean fromWidget;
    private static boolean notReload;
    private static boolean isTablet;
    private static boolean firstStart = false;
    private static boolean resumeReloadFronpage;
    private static boolean processLogin;
    /**
     * Public and static, so code can assign it directly as well as through setUpdateNowView.
     */
    public static RelativeLayout relUpdateNow;
    private static int intKitKatBannerH;
    private static String manufacturer;
    private static String lastCommentURL;
    private static boolean section;
    private static boolean clearCookies;
    private static Button btnCloseTutorial;
    private static String urlFrontPage;
    private static int intQuitCounter;
    /**
     * Set by setActivityContext and read by getTypeface and getHiddenTopMenuHeight.
     */
    private static Context context;
    private static WebFlipper viewFlipperWeb;
    /**
     * 0 means not computed yet; getHiddenTopMenuHeight fills it on its first call.
     */
    private static int topMenuHeight = 0;
    private static Tracker tracker;
    private static int intChildCount;
    private static Date minimizedTime;
    private static RelativeLayout linMenuContainer;
    private static boolean isSearch;
    private static ListView listview;
    private static ExpandableListView expListView;
    private static ProgressBar linLoadingCircle;
    private static boolean deepLinkLoad;
    private static boolean headerMenuDone;


    /**
     * Loads the font from assets on the first call made after a context is set, then reuses it;
     * returns null while context is null.
     */
    public static Typeface getTypeface()
    {
        if (typeface == null && context != null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto.ttf");
        }
        return typeface;
    }

    public static RelativeLayout getUpdateNow(){
        return relUpdateNow;
    }

    /**
     * Fixed channel and platform strings used in the push register URL built at logout.
     */
    public String getChannel() {
		return "aftenposten";
	}
    public String getPlatform() {
		return "a";
	}

    public void setFrontPage(final String url){
        urlFrontPage = url;
    }
    public String getFrontPage(){
        return urlFrontPage;
    }

    public void setQuitCounter(int intCounter){
        intQuitCounter = intCounter;
    }
    public int getQuitCounter(){
        return intQuitCounter;
    }

    public static void setCloseTutorialBtn(Button btnCloseView){
        btnCloseTutorial = btnCloseView;
    }
    public Button getCloseTutorialBtn(){
        return btnCloseTutorial;
    }

    public static void setWebFlipper(WebFlipper vf){
        viewFlipperWeb = vf;
    }
    public WebFlipper getWebFlipper(){
        return viewFlipperWeb;
    }

    /**
     * Converts 72 dp to pixels using the display density, e.g. 72 × 2.0 = 144 px, and caches the
     * result. It needs setActivityContext first, because context is dereferenced here.
     */
    public int getHiddenTopMenuHeight(){
        if(topMenuHeight == 0){
            topMenuHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, context.getResources().getDisplayMetrics());
        }
        return topMenuHeight;
    }

    /**
     * Builds the register URL with the uid in the path and an empty name parameter.
     */
    public String getPushWagnerNew(String uid){
        final String strFlurryUrl = "https://pushwagner.example/register/newsapp/android/" + uid + "?name=" + "" + "&tag=androidwrapper";
        return strFlurryUrl;
    }

    /**
     * Like getPushWagnerNew, but fills the name parameter with userName encoded by Uri.encode,
     * leaving "@" unencoded, e.g. "a b@c" becomes "a%20b@c".
     */
    public String getPushWagnerTestLogin(String uid, String userName){
        final String strFlurryUrl = "https://pushwagner.example/register/newsapp/android/" + uid + "?name=" + Uri.encode(userName, "@") + "&tag=androidwrapper";
        return strFlurryUrl;
    }

    public static void setExpandableListView(ExpandableListView list){
        expListView = list;
    }
    public ExpandableListView getExpandableListView(){
        return expListView;
    }


    //Aktivitetscontext
    public static void setActivityContext(Context cont){
        context = cont;
    }
    public Context getActivityContext(){
        return context;
    }
    /**
     * Concatenating with "" turns a null argument into the text "null".
     */
    public void setLastURL(String lastUrl) {
        strLastUrl = "" + lastUrl;
    }
    public String getLastURL() {
        return strLastUrl;
    }

    public void setFromWidget(boolean fraWidget) {
        fromWidget = fraWidget;
    }
    public boolean getFromWidget() {
        return fromWidget;
    }

    public static boolean getNotReload() {
        return notReload;
    }
    public void setNotReload(boolean notR) {
        notReload = notR;
    }

    public void setDeviceType(boolean tablet) {
        isTablet = tablet;
    }
    public static boolean getDeviceType() {
        return isTablet;
    }

    public static void setKitKatBannerH(int height){
        intKitKatBannerH = height;
    }
    public static int getKitKatBannerH(){
        return intKitKatBannerH;
    }

    public static void setManufacturer(String manu){
        manufacturer = manu;
    }
    public static String getManufacturer(){
        return manufacturer;
    }

    public static void setLoadSection(boolean loadB){
        section = loadB;
    }
    public static boolean getLoadSection(){
        return section;
    }

    public void setFirstStart(boolean firstS) {
        firstStart = firstS;
    }

    public static boolean getFirstStart() {
        return firstStart;
    }

    /**
     * Read back through the static getChildCount further down.
     */
    public void setChildCount(int child) {
        intChildCount = child;
    }

    public void setMinimizedTime(Date nowDate){
        minimizedTime = nowDate;
    }
    public static Date getMinimizedTime(){
        return minimizedTime;
    }

    public void setResumeReloadFronpage(boolean reload) {
        resumeReloadFronpage = reload;
    }
    public static boolean getResumeReloadFrontpage() {
        return resumeReloadFronpage;
    }

    public void setProcessLogin(boolean loadB){
        processLogin = loadB;
    }
    public static boolean getProcessLogin(){
        return processLogin;
    }

    public static int getChildCount() {
        return intChildCount;
    }

    public static void setLinMenuContainer(RelativeLayout rel){
        linMenuContainer = rel;
    }
    public static RelativeLayout getLinMenuContainer(){
        return linMenuContainer;
    }

    public void setIsSearch(boolean sea) {
        isSearch = sea;
    }
    public static boolean getIsSearch() {
        return isSearch;
    }
    /**
     * Public static flag, read and written directly, with no accessors.
     */
    public static boolean loadmore = false;

    public void setLastCommentURL(String url) {
        lastCommentURL = url;
    }
    public static String getLastCommentURL() {
        return lastCommentURL;
    }

    public static void setListAdapter(ListView lv){
        listview = lv;
    }
    public static ListView getListViewAdapter(){
        return listview;
    }

    public void setUpdateNowView(RelativeLayout view) {
        relUpdateNow = view;
    }

    public void setClearCookies(boolean cookies) {
        clearCookies = cookies;
    }
    public static boolean getClearCookies() {
        return clearCookies;
    }

    public void setDeepLinkLoad(boolean cookies) {
        deepLinkLoad = cookies;
    }
    public static boolean getDeepLinkLoad() {
        return deepLinkLoad;
    }

    public void setHeaderMenuDone(boolean cookies) {
        headerMenuDone = cookies;
    }
    public static boolean getHeaderMenuDone() {
        return headerMenuDone;
    }
}
