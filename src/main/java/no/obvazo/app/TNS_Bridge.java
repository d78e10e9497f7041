/*
 * Exposes one method to page JavaScript, which prefixes the value with "mobile/" and puts it under
 * "cp" in a local map.
 */
package no.obvazo.app;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

public class TNS_Bridge
{
    @JavascriptInterface
    public void setValue(String newValue)
    {
        String registration_ac = "mobile/" + newValue;
        Map params = new HashMap();
        params.put("cp", registration_ac);
    }
}
