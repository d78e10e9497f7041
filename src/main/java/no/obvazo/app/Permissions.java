/*
 * Asks the Main activity for single runtime permissions on API 23 and up (SDK_INT above 22); on
 * older versions permissions are granted at install time and these methods do nothing. Each method
 * takes the activity from Store and casts it to Main, so that context must be a Main instance. It
 * requests the permission only when it is not yet granted, using its own request code (10, 30 or
 * 60) so the result callback can tell which request answered.
 */
package no.obvazo.app;

import android.content.pm.PackageManager;
import android.os.Build;

import collection.Store;

public class Permissions {

    public void allowCoarseLocation()
    {
        if(Build.VERSION.SDK_INT > 22)
        {
            Main activity = ((Main)new Store().getActivityContext());
            if(activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)
                activity.requestPermissions(new String[] {"android.permission.ACCESS_COARSE_LOCATION"}, 10);
        }
    }

    public void allowWriteExternalStorage()
    {
        if(Build.VERSION.SDK_INT > 22)
        {
            Main activity = (Main)new Store().getActivityContext();
            if(activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                activity.requestPermissions(new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 30);
        }
    }

    public void allowGetAccounts()
    {
        if(Build.VERSION.SDK_INT > 22)
        {
            Main activity = (Main) new Store().getActivityContext();
            if(activity.checkSelfPermission("android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED)
                activity.requestPermissions(new String[] {"android.permission.GET_ACCOUNTS"}, 60);
        }
    }
}
