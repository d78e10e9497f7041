package no.obvazo.app;

import android.os.Bundle;

/**
 * Shows activity_settings, so SettingsActivity finds its views after super.onCreate.
 */
public class BaseActivitySettings extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
