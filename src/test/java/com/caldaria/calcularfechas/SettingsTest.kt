/*
 * Checks the settings entry in the main menu and how saved preferences reach the app. Choosing a
 * theme writes TEMA, and a new activity applies it as the night mode and the drawer colour. WEEK
 * and HORAS show up in primerDia and formato both at creation and on a later resume. The second
 * test opens the platform settings activity and checks its toolbar and its WEEK preference. Night
 * mode is global AppCompat state, so @After puts it back before the next test.
 */
package com.caldaria.calcularfechas

import android.graphics.drawable.ColorDrawable
import android.preference.PreferenceManager
import android.widget.LinearLayout
import android.widget.Toolbar
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import androidx.preference.ListPreference
import com.caldaria.calcularfechas.ui.settings.Settings
import com.caldaria.calcularfechas.ui.settings.Settings_Fragment
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /** AppCompat keeps the night mode and its activities across tests: the next test starts from the default. */
    @After
    fun defaultNightMode() {
        // Restores MODE_NIGHT_YES, which a fresh start is asserted to have.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        idle()
    }

    @Test
    fun ajustesOpensTheSettingsAndTheChosenThemeIsPickedUpOnResume() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller.get()
        idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        shadowOf(a).clickMenuItem(R.id.action_settings)
        idle()
        assertEquals(R.id.settings_Fragment, a.destination())
        // The settings action is hidden while the settings screen is shown.
        assertFalse(a.mMenu.findItem(R.id.action_settings).isVisible)

        // The nav host's primary navigation fragment is the destination being shown.
        val settings = (a as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as Settings_Fragment
        val tema = settings.findPreference<ListPreference>("TEMA")!!
        // Four theme choices.
        assertEquals(4, tema.entryValues.size)
        // Choosing "Claro" in the list, as its dialog does.
        if (tema.callChangeListener("2")) tema.value = "2"
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("2", prefs.getString("TEMA", null))
        // commit writes synchronously, so the activity created next reads these values.
        prefs.edit().putString("WEEK", "5").putBoolean("HORAS", false).commit()

        val b = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // TEMA "2" maps to MODE_NIGHT_NO and a white drawer background.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(0xFFFFFFFF.toInt(), (b.findViewById<NavigationView>(R.id.nav_view).background as ColorDrawable).color)
        assertEquals(5, primerDia)
        assertEquals(false, formato)
        prefs.edit().putString("WEEK", "1").putBoolean("HORAS", true).commit()
        // Resuming the first activity re-reads WEEK and HORAS.
        controller.pause().resume()
        assertEquals(1, primerDia)
        assertEquals(true, formato)
    }

    @Test
    fun platformSettingsOpensWithItsToolbar() {
        val s = Robolectric.buildActivity(Settings::class.java).setup().get()
        // Climbs from the preference list to the root LinearLayout, whose first child is the
        // framework Toolbar.
        val root = s.findViewById<android.view.View>(android.R.id.list).parent.parent.parent as LinearLayout
        val bar = root.getChildAt(0) as Toolbar
        assertEquals("Ajustes", bar.title)
        assertEquals("WEEK", s.findPreference("WEEK").key)
        // !! fails the test if the toolbar has no navigation icon.
        bar.navigationIcon!!
    }
}
