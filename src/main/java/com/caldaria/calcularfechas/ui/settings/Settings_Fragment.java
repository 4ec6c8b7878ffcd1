/*
 * Support-library fragment version of the preference screen, built from the same root_preferences
 * resource. The XML is loaded in onCreate, so onCreatePreferences stays empty; once the view
 * exists, load_settings attaches the "WEEK" summary listener, sets the "TEMA" icon for the stored
 * theme and adds a list divider, and it runs again on each onResume. On Android O and later the
 * "TEMA" choices come from the theme_titles3 and theme_values3 arrays instead. A theme change only
 * recreates the host activity, which rebuilds this fragment.
 */
package com.caldaria.calcularfechas.ui.settings;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.caldaria.calcularfechas.R;

@SuppressWarnings("deprecation")
public class Settings_Fragment extends PreferenceFragmentCompat {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.root_preferences);
    }
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreate because getListView needs the fragment's view to
        // exist.
        load_settings();
        // Entries and values are swapped together so each label keeps the same position as its
        // stored value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ((ListPreference) findPreference("TEMA")).setEntries(R.array.theme_titles3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ((ListPreference) findPreference("TEMA")).setEntryValues(R.array.theme_values3);
    }

    @SuppressWarnings({"SwitchStatementWithOneSwitchLabel", "ConstantConditions"})
    private void load_settings(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

        ListPreference lp= findPreference("WEEK");
        lp.setOnPreferenceChangeListener((prefs, newValue) -> {
            String items = (String) newValue;
            if (prefs.getKey().equals("WEEK")) {
                ListPreference LPP = (ListPreference) prefs;
                // Shows the chosen entry's label as the summary, looked up at the index of the new
                // value.
                LPP.setSummary(LPP.getEntries()[LPP.findIndexOfValue(items)]);
            }
            return true;
        });

        Preference NM = findPreference("TEMA");
            // Same "1" default as Settings; "3" and "4" share the day/night icon, and any other
            // value leaves the icon and dividers untouched. This runs on every resume, so the divider
            // is added only when the list's last decoration is not one already.
            switch (sp.getString("TEMA", "1")) {
                case "1":
                    NM.setIcon(R.drawable.ic_theme_dark);
                    // getListView is the RecyclerView of preference rows; each case builds a fresh
                    // vertical divider but adds it only under the check below.
                    RecyclerView recyclerView = getListView();
                    DividerItemDecoration itemDecor3 = new DividerItemDecoration(
                            getContext(),
                            DividerItemDecoration.VERTICAL);
                    if (!(recyclerView.getItemDecorationAt(recyclerView.getItemDecorationCount() - 1) instanceof DividerItemDecoration)) recyclerView.addItemDecoration(itemDecor3);
                    break;
                case "2":
                    NM.setIcon(R.drawable.ic_theme_light);
                    RecyclerView recyclerView2 = getListView();
                    DividerItemDecoration itemDecor2 = new DividerItemDecoration(
                            getContext(),
                            DividerItemDecoration.VERTICAL);
                    if (!(recyclerView2.getItemDecorationAt(recyclerView2.getItemDecorationCount() - 1) instanceof DividerItemDecoration)) recyclerView2.addItemDecoration(itemDecor2);
                    break;
                case "3":
                case "4":
                    NM.setIcon(R.drawable.ic_theme_daynight);
                    RecyclerView recyclerView3 = getListView();
                    DividerItemDecoration itemDecor = new DividerItemDecoration(
                            getContext(),
                            DividerItemDecoration.VERTICAL);
                    if (!(recyclerView3.getItemDecorationAt(recyclerView3.getItemDecorationCount() - 1) instanceof DividerItemDecoration)) recyclerView3.addItemDecoration(itemDecor);
                    break;
            }

            // Returning true accepts the value; the icon for it is chosen when the recreated
            // fragment runs load_settings.
            NM.setOnPreferenceChangeListener((prefs, newValue) -> {
                if (prefs.getKey().equals("TEMA")) {
                    getActivity().recreate();
                }
                return true;
            });
        }

    @Override
    public void onResume() {
        // Re-running on resume reapplies the icon for the current stored theme and re-attaches
        // both listeners.
        load_settings();
        super.onResume();
    }
}
