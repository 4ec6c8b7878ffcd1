/*
 * Shows the app's preference screen from root_preferences as a framework PreferenceActivity,
 * places an inflated toolbar above the list whose navigation button closes the activity, and keeps
 * the "WEEK" and "TEMA" list preferences in step with the stored values. load_settings runs from
 * onCreate and again from every onResume, so listeners are re-attached and the stored theme
 * reapplied each time. A theme change sets the matching style, night mode and list background,
 * then recreates the activity.
 */
package com.caldaria.calcularfechas.ui.settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatDelegate;

import com.caldaria.calcularfechas.R;

@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.root_preferences);
        load_settings();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The list view's third ancestor is cast to LinearLayout, so this relies on how the
        // framework nests the preference layout; the toolbar is inflated against it only for
        // layout params and then attached by hand.
        final LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        bar.setNavigationOnClickListener(view -> finish());
        root.addView(bar, 0); // insert at top
    }

    @SuppressWarnings({"SwitchStatementWithOneSwitchLabel", "ConstantConditions"})
    private void load_settings(){
        SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(this);

        ListPreference lp = (ListPreference)findPreference("WEEK");
        lp.setOnPreferenceChangeListener((prefs, newValue) -> {
            String items = (String) newValue;
            if (prefs.getKey().equals("WEEK")) {
                ListPreference LPP = (ListPreference) prefs;
                // The summary shows the label rather than the stored value: findIndexOfValue gives
                // the value's position, e.g. 1 for the second value, and entries[1] becomes the
                // summary.
                LPP.setSummary(LPP.getEntries()[LPP.findIndexOfValue(items)]);
            }
            return true;
        });

        ListPreference NM = (ListPreference)findPreference("TEMA");
        // "1" is used when nothing is stored; "3", "4" and any other value leave the style, night
        // mode and background as they are.
        switch (sp.getString("TEMA", "1")) {
            case "1":
                this.setTheme(R.style.AppThemeSettings);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                getListView().setBackgroundColor(Color.parseColor("#484848"));
                break;
            case "2":
                this.setTheme(R.style.AppThemeLSettings);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                getListView().setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case "3":
            case "4":
                break;
        }
        NM.setOnPreferenceChangeListener((prefs, newValue) -> {
            String items = (String) newValue;
            if (prefs.getKey().equals("TEMA")) {
                switch (items) {
                    case "1":
                        setTheme(R.style.AppTheme);
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        getListView().setBackgroundColor(Color.parseColor("#484848"));
                        break;
                    case "2":
                        setTheme(R.style.AppThemeL);
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        getListView().setBackgroundColor(Color.parseColor("#ffffff"));
                        break;
                }
                // setTheme only affects views created afterwards, so the activity is rebuilt to
                // show the new style.
                recreate();
            }
            return true;
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * load_settings runs before super.onResume, re-reading the stored theme whenever the activity
     * comes back to the front.
     */
    @Override
    protected void onResume() {
        load_settings();
        super.onResume();
    }
}
