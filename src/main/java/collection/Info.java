package collection;

import android.app.Activity;

/**
 * Holder på den aktive aktivitetsklassen.
 */
public class Info {
    /**
     * Static, so one value per process. Null until some code sets it.
     */
    public static Class<? extends Activity> active = null;
}
