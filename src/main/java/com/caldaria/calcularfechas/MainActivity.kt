/*
 * Hosts the drawer, toolbar and NavHostFragment, and applies the stored preferences. Settings are
 * read into the top-level variables before the layout is built and again on each resume, so other
 * screens see current values. onCreate wires the toolbar and drawer to the NavController,
 * registers the notification channel and asks for storage read access. The options menu then adds
 * a destination listener that hides the keyboard, shows or hides the settings item and steps back
 * out of an edit screen when vieneDeditR is set.
 */
package com.caldaria.calcularfechas

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.navigation.NavigationView
import com.caldaria.calcularfechas.ui.saveevents.vieneDeditR

var tema = false
/**
 * First day of the week as 1 to 7, from the WEEK preference; a stored value outside that range
 * leaves the previous value.
 */
var primerDia = 1
var formato: Boolean = true

class MainActivity : AppCompatActivity() {
    lateinit var mNavController: NavController
    lateinit var mMenu: Menu
    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so that the theme and night mode are set before any views are
        // created.
        Load_settings()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        // TEMA 1 and 2 force a dark or white drawer background; 3 and 4 keep the layout's own
        // background.
        val value = PreferenceManager.getDefaultSharedPreferences(this).getString("TEMA", "1")
        when(value){
            "1" -> findViewById<NavigationView>(R.id.nav_view).setBackgroundColor(Color.parseColor("#484848"))
            "2" -> findViewById<NavigationView>(R.id.nav_view).setBackgroundColor(Color.parseColor("#FFFFFF"))
        }
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        mNavController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

        // Pasar los IDs de los Destinos de nivel superior:
        // en ellos se muestra el botón de hamburguesa del drawer.
        appBarConfiguration = AppBarConfiguration(
            setOf(R.id.nav_hacecuanto, R.id.nav_cuantofalta,
            R.id.nav_home, R.id.nav_eventos), drawerLayout)
        setupActionBarWithNavController( mNavController, appBarConfiguration)
        navView.setupWithNavController(mNavController)

        createNotificationChannel()
        // Request code 102 is not read back here; the request repeats on every onCreate while the
        // permission is missing.
        if (ContextCompat.checkSelfPermission(applicationContext, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.READ_EXTERNAL_STORAGE"), 102)
        }
    }

    /**
     * Channels exist only from Android 8.0, so older versions skip this. Notifications must be
     * posted with the same id NOTIFICACION, and calling this again with that id does not add a
     * duplicate.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "NOTIFICACION"
            val descriptionText = "FECHA"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("NOTIFICACION", name, importance).apply {
                description = descriptionText
            }
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun Load_settings() {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)

        when(sp.getString("WEEK","1")){
            "1" -> primerDia = 1
            "2" -> primerDia = 2
            "3" -> primerDia = 3
            "4" -> primerDia = 4
            "5" -> primerDia = 5
            "6" -> primerDia = 6
            "7" -> primerDia = 7
        }

       // The night mode that follows applies to the whole app; a TEMA value outside 1 to 4 keeps
       // the previous mode.
       setTheme(R.style.AppThemeL)
       when(sp.getString("TEMA","1")){
            "1" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            "2" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "3" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
            "4" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
        formato = sp.getBoolean("HORAS", true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        mMenu = menu
        // Registered here because it needs mMenu; NavController also calls it at once with the
        // current destination.
        mNavController.addOnDestinationChangedListener { _, destination, _ ->
            hideKeyboard(this)

            Log.e("NAVEGACIÓN", "${destination.label}")

            val goneItem = mMenu.findItem(R.id.action_settings)
            // Labels are compared as text, so the settings item is hidden only while the settings
            // screen is shown.
            if("${destination.label}" == resources.getString(R.string.action_settings))
                goneItem.isVisible = false
            else
                goneItem.isVisible = true

            // Entering a screen whose label contains the editar text while the flag is set steps
            // back once and clears the flag, so only one such pass is skipped.
            if ("${destination.label}".contains(resources.getString(R.string.editar)) && vieneDeditR){
                onBackPressed()
                vieneDeditR = false
            }
        }
        return true
    }

    // ** Funcion para ocultar el teclado
    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.getCurrentFocus()
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
    /**
     * Going through appBarConfiguration makes top-level destinations open the drawer instead of
     * going back.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    /**
     * Only the settings item navigates; every item still falls through to super, and its result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        when (item.itemId) {
            R.id.action_settings -> navController.navigate(R.id.settings_Fragment)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reloads settings so that changes made on the settings screen apply on return.
     */
    override fun onResume() {
        super.onResume()
        Load_settings()
    }

    override fun onRestart() {
        super.onRestart()
        // Rebuilds the activity so that onCreate applies any theme or drawer colour changed while
        // it was stopped.
        recreate()
    }
}
