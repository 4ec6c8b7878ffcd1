/*
 * Lets the user set up one home-screen widget as a countdown to a date, in two steps. onCreate
 * lists the saved events from the bdFechas table, one BtnEvento each, and the floating button
 * opens a date picker for a new date. Tapping an event or picking a date sets the file-level
 * initialTime and calls config2, which switches to the second panel and shows a live preview with
 * background colour, text colour, opacity and corner controls. The accept button runs finalizar,
 * which writes initialTime, the colours and the opacity to SharedPreferences under this widget's
 * id, updates the widget and returns RESULT_OK with the id. The activity and the preference
 * helpers share state through the file-level variables at the end.
 */
package com.caldaria.calcularfechas

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.WallpaperManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.caldaria.calcularfechas.ui.cuantofalta.fechaGuardar
import com.caldaria.calcularfechas.ui.cuantofalta.nombre
import com.caldaria.calcularfechas.ui.saveevents.CuantoFaltaTime
import com.caldaria.calcularfechas.ui.saveevents.idBtn
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import me.talrezo.colorpickerdialog.dialogs.ColorPickerDialog

/**
 * The configuration screen for the app widget.
 */
class WidgetConfigureActivity : AppCompatActivity() {
    /**
     * Holds the id of the widget being set up. It stays INVALID_APPWIDGET_ID when the launching
     * intent has no id, and onCreate then finishes at once.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    public override fun onCreate(savedInstanceState: Bundle?) {

        // Night mode and the theme are set before super.onCreate, so the views inflated below
        // already use the dark AppTheme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED)

        // Asks for external storage read access when it is not granted, with request code 103. The
        // request does not block, so setup carries on while the prompt is shown.
        if(ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 103)

        setContentView(R.layout.app_bar_widconfig)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Find the widget id from the intent.
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        // Reads every saved event. Column 0 is passed on as the id, column 1 as a date string in
        // dd/MM/yyyy|HH-mm format, and column 2 as the title.
        val database = DatabaseOperations(applicationContext)
        val dbres: Cursor= database.readableDatabase.rawQuery("SELECT * FROM bdFechas", null)
        while (dbres.moveToNext()) {
            val sdf = SimpleDateFormat("dd/MM/yyyy|HH-mm")
            val milis= sdf.parse(dbres.getString(1))?.time
            // The subtitle shows the stored date in another format. For example, 05/03/2025|14-30
            // is shown as 5/3/2025 14:30, because the month pattern M drops the leading zero.
            nuevoBtn(dbres.getString(0),dbres.getString(1),dbres.getString(2), SimpleDateFormat("dd/M/yyyy HH:mm").format(milis))
        }
        dbres.close()
        database.close()
        // The floating button is the second way to choose a target: a new date instead of a saved
        // event.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {

           showDatePickerDialog()
        }
    }
    /**
     * Opens a date picker that starts at the file-level year, month and day. A chosen date is
     * copied into year2, month2 and day2 and passed to saveCal. Cancelling does nothing, so the
     * event list stays on screen.
     */
    private  fun showDatePickerDialog() {

        val dpd1 = DatePickerDialog(this,
                DatePickerDialog.OnDateSetListener { _, mYear, mMonth, mDay ->
                    val calendar = Calendar.getInstance()
                    calendar[Calendar.YEAR] = mYear
                    calendar[Calendar.MONTH] = mMonth
                    calendar[Calendar.DAY_OF_MONTH] = mDay
                    // Store the date picker's values
                    day2 = mDay
                    month2 = mMonth
                    year2 = mYear

                    saveCal()
                }, year, month, day)
        dpd1.setOnCancelListener { }

        val datePicker = dpd1.datePicker

        // The earliest date allowed is 86,400,000 ms (one day) after the file-level Calendar c. c
        // is set once, so this limit does not move while the process lives.
        datePicker.minDate = c.timeInMillis+1000*60*60*24

        dpd1.show()
    }
    /**
     * Builds the target instant from the picked date plus the file-level timeH and timeM, with
     * seconds set to 0. It stores the milliseconds in initialTime and then opens the second panel.
     */
    private fun saveCal() {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year2
        calendar[Calendar.MONTH] = month2
        calendar[Calendar.DAY_OF_MONTH] = day2
        calendar[Calendar.HOUR_OF_DAY] = timeH
        calendar[Calendar.MINUTE] = timeM
        calendar[Calendar.SECOND] = 0
        val eventDate = calendar.time
        initialTime = eventDate.time
        config2()
    }
    /**
     * Saves the four per-widget values and refreshes the widget. The keyboard is hidden first so
     * that it does not stay open after finish.
     */
    private fun finalizar(){
        hideKeyboard()


        // When the button is clicked, store the string locally
        val widgetText = initialTime.toString()
        // The target time is stored as a decimal string of epoch milliseconds, for example
        // "1767225600000". loadTitlePref1 returns "0" for a widget that has none.
        saveTitlePref1(this, appWidgetId, widgetText)
        saveBCPref(this, appWidgetId, backColor)
        saveLCPref(this, appWidgetId, leterColor)
        saveOpPref(this, appWidgetId, opacity)


        // It is the responsibility of the configuration activity to update the app widget
        val appWidgetManager = AppWidgetManager.getInstance(this)
        // Values saved with apply are visible to later reads in this process at once, so the
        // update runs after all four saves.
        updateAppWidgetSimple(this, appWidgetManager, appWidgetId)

        // Make sure we pass back the original appWidgetId
        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, resultValue)
        finish()

    }
    /**
     * Switches to the second panel and resets the style to black background, white text and 60 %
     * opacity. It draws the swatches and the countdown preview, and wires the two sliders, the two
     * colour buttons and the accept button. It runs again on every event tap or date pick, so
     * earlier choices are cleared.
     */
    fun config2(){
        findViewById<View>(R.id.include_wid_config).visibility=View.GONE
        findViewById<View>(R.id.include_wid_config2).visibility=View.VISIBLE
        backColor= Color.BLACK
        leterColor= Color.WHITE
        opacity= 60
        // An alpha of 0.6 matches the opacity of 60 set just above, so the preview and the saved
        // value start out the same.
        findViewById<ImageView>(R.id.widPrevBack).alpha=0.6f

        findViewById<ImageView>(R.id.widPrevBack).setColorFilter(Color.BLACK)
        val backLC: GradientDrawable = findViewById<ImageView>(R.id.colorLetraPrev).background as GradientDrawable
        // Each swatch gets a border that contrasts with its fill, white on black and black on
        // white, the same rule isColorDark applies later.
        backLC.setStroke(5,Color.BLACK);
        backLC.setColor(Color.WHITE)
        findViewById<ImageView>(R.id.colorLetraPrev).background = backLC
        val backBC: GradientDrawable = findViewById<ImageView>(R.id.colorPrev).background as GradientDrawable
        backBC.setStroke(5,Color.WHITE);
        backBC.setColor(Color.BLACK)
        findViewById<ImageView>(R.id.colorPrev).background = backBC
        val presentDate = Date()
        // Milliseconds from now to the target. They are negative when a saved event is already
        // past.
        val diff: Long = initialTime.minus(presentDate.time)
        // Whole months left, using an average month of 2628000000 ms (about 30.4167 days)
        val mes = (diff / 2628000000L).toDouble()
        var meses = 0
        if(mes>=1){
            meses = mes.toInt()
        }
        // Days left after removing whole months. For 40 days: 40 - 30.4167 * 1 = 9.58, truncated
        // to 9. A negative diff (past date) leaves meses at 0 and gives all its days, negative.
        val dias= (diff / 1000 / 86400 - 30.4167 * meses).toInt()
        // Whole days left in total, with fractions dropped. Hours are taken from what remains
        // after those days: for diff = 90,000,000 ms, 90,000 s less 86,400 s is 3,600 s, which
        // gives 1 hour.
        val diasP=(diff / 1000 / 86400).toInt()
        val horas= ((diff / 1000 - 86400 * diasP) / 3600).toInt()
        findViewById<TextView>(R.id.mesesPrev).text= meses.toString()
        findViewById<TextView>(R.id.diasPrev).text= dias.toString()
        findViewById<TextView>(R.id.horasPrev).text= horas.toString()
        findViewById<ImageView>(R.id.wpp).setBackgroundColor(Color.GRAY)
        // The device wallpaper is drawn behind the preview when it can be read. On any exception
        // the gray background set just above stays in place.
        try {
            val wallpaperManager = WallpaperManager.getInstance(this)
            val wallpaperDrawable = wallpaperManager.drawable
            findViewById<ImageView>(R.id.wpp).setImageDrawable(wallpaperDrawable)
        } catch (e: Exception) {
            Log.d("error",e.toString())
        }
        val sk: SeekBar = findViewById<SeekBar>(R.id.seekBar)
        // Opacity slider: the preview alpha is progress/100 (40 gives 0.4), and progress is kept
        // in opacity for finalizar.
        sk.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int,
                                           fromUser: Boolean) {
                findViewById<TextView>(R.id.porcentaje).setText("" + progress+"%")
                findViewById<ImageView>(R.id.widPrevBack).setAlpha(progress.toFloat()/100)
                opacity = progress
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {

            }
        })
        val skr: SeekBar = findViewById<SeekBar>(R.id.seekBarR)
        // Corner slider: the preview background's corner radius is set to progress in pixels. It
        // needs the preview ImageView's drawable to be a GradientDrawable.
        skr.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int,
                                           fromUser: Boolean) {
                findViewById<TextView>(R.id.porcentajeR).setText("" + progress+"%")
                val back: GradientDrawable = findViewById<ImageView>(R.id.widPrevBack).drawable as GradientDrawable
                back.cornerRadius = progress.toFloat()
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {

            }
        })
        // Background colour picker. The chosen colour tints the preview background, fills the
        // swatch and is kept in backColor.
        findViewById<Button>(R.id.btnElegir).setOnClickListener {
            val a = TypedValue()
            this.theme.resolveAttribute(android.R.attr.windowBackground, a, true)
            val fondo= a.data
            val c1 = ColorPickerDialog()
                    .withTitle("Elige el color del fondo")
                    .withCornerRadiusPx(20)
                    .withAlphaEnabled(false)
                    .withPresets(*resources.getIntArray(R.array.material_colors))
                    .withListener { _, color ->
                        val back: GradientDrawable = findViewById<ImageView>(R.id.colorPrev).background as GradientDrawable
                        findViewById<ImageView>(R.id.widPrevBack).setColorFilter(color)
                        backColor = color
                        back.setColor(color)
                        if(isColorDark(color)){
                            back.setStroke(5,Color.WHITE)
                            findViewById<ImageView>(R.id.colorPrev).background = back
                        }
                        else {
                            back.setStroke(5,Color.BLACK)
                            findViewById<ImageView>(R.id.colorPrev).background = back
                        }
                    }
            // The dark dialog theme is used only when the resolved windowBackground data equals
            // this exact value.
            if(fondo == -13619152){
                c1.withTheme(R.style.ColorPickerDialog_Dark)
            }
            c1.show(supportFragmentManager, "Elige el color del fondo")
        }
        // Text colour picker. The colour is applied to the three number fields and the three label
        // fields of the preview, and is kept in leterColor.
        findViewById<Button>(R.id.btnElegirLetra).setOnClickListener {
            val a = TypedValue()
            this.theme.resolveAttribute(android.R.attr.windowBackground, a, true)
            val fondo= a.data
            val c1 = ColorPickerDialog()
                    .withTitle("Elige el color de la letra")
                    .withCornerRadiusPx(20)
                    .withAlphaEnabled(false)
                    .withPresets(*resources.getIntArray(R.array.material_colors))
                    .withListener { _, color ->
                        val back: GradientDrawable = findViewById<ImageView>(R.id.colorLetraPrev).background as GradientDrawable
                        findViewById<TextView>(R.id.mesesPrev).setTextColor(color)
                        findViewById<TextView>(R.id.diasPrev).setTextColor(color)
                        findViewById<TextView>(R.id.horasPrev).setTextColor(color)
                        findViewById<TextView>(R.id.mesesLPrev).setTextColor(color)
                        findViewById<TextView>(R.id.diasLPrev).setTextColor(color)
                        findViewById<TextView>(R.id.horasLPrev).setTextColor(color)
                        back.setColor(color)
                        leterColor = color
                        if(isColorDark(color)){
                            back.setStroke(5,Color.WHITE)
                            findViewById<ImageView>(R.id.colorLetraPrev).background = back
                        }
                        else {
                            back.setStroke(5,Color.BLACK)
                            findViewById<ImageView>(R.id.colorLetraPrev).background = back
                        }
                    }
            if(fondo == -13619152){
                c1.withTheme(R.style.ColorPickerDialog_Dark)
            }
            c1.show(supportFragmentManager, "Elige el color del fondo")
        }
        findViewById<Button>(R.id.btnAceptar).setOnClickListener {
            finalizar()
        }
    }
    /**
     * Weights red, green and blue by 0.299, 0.587 and 0.114 and calls a colour dark at darkness
     * 0.5 or more. White gives 0 (light), black gives 1 (dark), and pure red gives 1 − 0.299 =
     * 0.701 (dark).
     */
    fun isColorDark(color: Int): Boolean {
        val darkness: Double = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return darkness >= 0.5
    }
    fun Activity.hideKeyboard() {
        // When no view has focus, a new unattached View is passed so that the call still gets a
        // view.
        hideKeyboard(currentFocus ?: View(this))
    }
    fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
    /**
     * Adds one tappable event row. Its tag packs id|fecha|titulo, and fecha already contains a
     * "|", so splitting the tag gives four parts: id, date, time and title.
     */
    fun nuevoBtn(id:String,fecha: String, titulo: String, subtitulo: String) {
        val ln = BtnEvento(this, null)
        ln.setTitle(titulo)
        ln.setSubtitle(subtitulo)
        ln.setLeftTime(CuantoFaltaTime.getTimePreview(fecha))
        ln.setLeftTimePrefix(CuantoFaltaTime.getTimePrefix(fecha,applicationContext))
        ln.tag = id+"|"+fecha+"|"+titulo
        findViewById<LinearLayout>(R.id.config_layout).addView(ln)

        ln.setOnClickListener { view ->
            val array = view.tag.toString().split("|")
            // Parts 1 and 2 are joined back into the stored dd/MM/yyyy|HH-mm string before
            // parsing. The !! throws if parse returns null.
            fechaGuardar = array[1]+"|"+array[2]
            val sdf = SimpleDateFormat("dd/MM/yyyy|HH-mm")
            val milis= sdf.parse(fechaGuardar)!!.time
            initialTime = milis
            nombre = array[3]
            idBtn=array[0]
            config2()
        }
    }
    /**
     * Converts a dp count to pixels with the screen density and truncates, so 10 at density 2.75
     * gives 27.
     */
    fun Int.dp(): Int {
        return (this * (resources.displayMetrics.density)).toInt()
    }
}


/**
 * Each kind of setting has its own preferences file. The key prefixes are all the same, and the
 * separate files are what keep the four values of one widget apart.
 */
private const val PREFS_NAME = "com.caldaria.calcularfechas.AppWidget"
private const val PREFS_NAME_OP = "com.caldaria.calcularfechas.AppWidgetOp"
private const val PREFS_NAME_BC = "com.caldaria.calcularfechas.AppWidgetBC"
private const val PREFS_NAME_LC = "com.caldaria.calcularfechas.AppWidgetLC"
private const val PREF_PREFIX_KEY = "appwidget_"
private const val PREF_PREFIX_KEY_OP = "appwidget_"
private const val PREF_PREFIX_KEY_BC = "appwidget_"
private const val PREF_PREFIX_KEY_LC = "appwidget_"


    fun saveTitlePref1(context: Context, appWidgetId: Int, text: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, 0).edit()
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text)
        prefs.apply()
    }

    // Read the value from the SharedPreferences object for this widget.
    // If there is no preference saved, return the default
    fun loadTitlePref1(context: Context, appWidgetId: Int): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, 0)
        val titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null)
        return if (titleValue != null) {
            titleValue
        } else {
            "0"
        }
    }

    /**
     * Removes this widget's stored target time. The other three settings live in their own files
     * and are removed by their own delete functions.
     */
    fun deleteTitlePref1(context: Context, appWidgetId: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, 0).edit()
        prefs.remove(PREF_PREFIX_KEY + appWidgetId)
        prefs.apply()
    }

    fun saveOpPref(context: Context, appWidgetId: Int, text: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME_OP, 0).edit()
        prefs.putInt(PREF_PREFIX_KEY_OP + appWidgetId, text)
        prefs.apply()
    }

    // Read the value from the SharedPreferences object for this widget.
    // If there is no preference saved, return the default
    fun loadOpPref(context: Context, appWidgetId: Int): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME_OP, 0)
        return prefs.getInt(PREF_PREFIX_KEY_OP + appWidgetId, 100)
    }

    fun deleteOpPref(context: Context, appWidgetId: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME_OP, 0).edit()
        prefs.remove(PREF_PREFIX_KEY_OP + appWidgetId)
        prefs.apply()
    }

    // Write the value to the SharedPreferences object for this widget
    fun saveBCPref(context: Context, appWidgetId: Int, text: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME_BC, 0).edit()
        prefs.putInt(PREF_PREFIX_KEY_BC + appWidgetId, text)
        prefs.apply()
    }

    // Read the value from the SharedPreferences object for this widget.
    // If there is no preference saved, return the default
    fun loadBCPref(context: Context, appWidgetId: Int): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME_BC, 0)
        return prefs.getInt(PREF_PREFIX_KEY_BC + appWidgetId, 100)
    }

    fun deleteBCPref(context: Context, appWidgetId: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME_BC, 0).edit()
        prefs.remove(PREF_PREFIX_KEY_BC + appWidgetId)
        prefs.apply()
    }

    // Write the value to the SharedPreferences object for this widget
    fun saveLCPref(context: Context, appWidgetId: Int, text: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME_LC, 0).edit()
        prefs.putInt(PREF_PREFIX_KEY_LC + appWidgetId, text)
        prefs.apply()
    }

    // Read the value from the SharedPreferences object for this widget.
    // If there is no preference saved, return the default
    fun loadLCPref(context: Context, appWidgetId: Int): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME_LC, 0)
        return prefs.getInt(PREF_PREFIX_KEY_LC + appWidgetId, 100)
    }

    fun deleteLCPref(context: Context, appWidgetId: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME_LC, 0).edit()
        prefs.remove(PREF_PREFIX_KEY_LC + appWidgetId)
        prefs.apply()
    }


    /**
     * File-level state shared by the activity and the dialogs. c is read once when these
     * properties are first used, and year, month and day copy it as the picker's starting date.
     */
    var c: Calendar = Calendar.getInstance()
    var year = c.get(Calendar.YEAR)
    var day = c.get(Calendar.DAY_OF_MONTH)
    var month = c.get(Calendar.MONTH)
    /**
     * Target instant in epoch milliseconds. It is set by saveCal or by an event tap, read by
     * config2, and saved by finalizar.
     */
    var initialTime: Long = 0
    /**
     * Hour and minute used by saveCal. Nothing in this class assigns them.
     */
    var timeH = 0
    var timeM = 0
    var year2 = 0
    var month2 = 0
    var day2 = 0
    /**
     * Current style choices that finalizar saves. config2 resets them to black, white and 60 each
     * time it runs.
     */
    var backColor: Int = Color.BLACK
    var leterColor: Int = Color.WHITE
    var opacity: Int = 100
