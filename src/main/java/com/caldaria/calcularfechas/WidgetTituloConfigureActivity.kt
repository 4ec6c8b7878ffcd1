/*
 * Holds the storage helpers and the configuration screen for a titled countdown widget. Every
 * setting lives in its own SharedPreferences file under the key "appwidget_<id>", which gives a
 * save, load and delete function for each. The activity lists saved events from the bdFechas
 * table; the user either taps one or picks a new date with the floating button followed by a name
 * dialog. Both paths set initialtimewid and nombre, then call config2, which shows a styled
 * preview and wires the colour, opacity, corner and divider controls. Accepting calls finalizar,
 * which persists everything, redraws the widget and returns RESULT_OK. Besides its own fields, the
 * activity shares the top-level isDiv and divColor and the date and name globals imported from the
 * cuantofalta package.
 */
package com.caldaria.calcularfechas

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.WallpaperManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.caldaria.calcularfechas.ui.cuantofalta.c
import com.caldaria.calcularfechas.ui.cuantofalta.day
import com.caldaria.calcularfechas.ui.cuantofalta.day2
import com.caldaria.calcularfechas.ui.cuantofalta.fechaGuardar
import com.caldaria.calcularfechas.ui.cuantofalta.month
import com.caldaria.calcularfechas.ui.cuantofalta.month2
import com.caldaria.calcularfechas.ui.cuantofalta.nombre
import com.caldaria.calcularfechas.ui.cuantofalta.timeH
import com.caldaria.calcularfechas.ui.cuantofalta.timeM
import com.caldaria.calcularfechas.ui.cuantofalta.year
import com.caldaria.calcularfechas.ui.cuantofalta.year2
import com.caldaria.calcularfechas.ui.saveevents.CuantoFaltaTime
import com.caldaria.calcularfechas.ui.saveevents.idBtn

import me.talrezo.colorpickerdialog.dialogs.ColorPickerDialog
import me.talrezo.colorpickerdialog.interfaces.OnColorPickedListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date


/**
 * File for the target time, stored as an epoch-millisecond string.
 */
private const val PREFS_NAME = "com.example.calcularfechas.WidgetTitulo"
/**
 * File for the divider setting, stored as "<isDiv>|<colour int>".
 */
private const val PREFS_NAME_DIV = "com.caldaria.calcularfechas.AppWidgetDiv"
/**
 * Every prefix is the same text, but each is paired with a different preferences file, so keys for
 * different settings never collide.
 */
private const val PREF_PREFIX_KEY = "appwidget_"
private const val PREF_PREFIX_KEY_DIV = "appwidget_"
/**
 * File for the event name shown as the widget title.
 */
private const val PREFS_NAME_T = "com.example.calcularfechas.Titulo"
private const val PREF_PREFIX_KEY_T = "appwidget_"
/**
 * Files for opacity percentage, background colour and letter colour, each stored as an Int.
 */
private const val PREFS_NAME_OP_T = "com.caldaria.calcularfechas.AppWidgetOp_T"
private const val PREF_PREFIX_KEY_OP_T = "appwidget_"
private const val PREFS_NAME_BC_T = "com.caldaria.calcularfechas.AppWidgetBC_T"
private const val PREF_PREFIX_KEY_BC_T = "appwidget_"
private const val PREFS_NAME_LC_T = "com.caldaria.calcularfechas.AppWidgetLC_T"
private const val PREF_PREFIX_KEY_LC_T = "appwidget_"


// Write the value to the SharedPreferences object for this widget
fun saveTitlePref(context: Context, appWidgetId: Int, text: String) {
    // Mode 0 is Context.MODE_PRIVATE; apply updates the in-memory map at once and writes to disk
    // in the background.
    val prefs = context.getSharedPreferences(PREFS_NAME, 0).edit()
    prefs.putString(PREF_PREFIX_KEY + appWidgetId, text)
    prefs.apply()
}

// Read the value from the SharedPreferences object for this widget.
// If there is no preference saved, return the default
fun loadTitlePref(context: Context, appWidgetId: Int): String {
    val prefs = context.getSharedPreferences(PREFS_NAME, 0)
    val titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null)
    // Returns "0" when nothing is stored, so a caller parsing it as a Long gets time zero.
    return if (titleValue != null) {
        titleValue
    } else {
        "0"
    }
}

fun deleteTitlePref(context: Context, appWidgetId: Int) {
    val prefs = context.getSharedPreferences(PREFS_NAME, 0).edit()
    prefs.remove(PREF_PREFIX_KEY + appWidgetId)
    prefs.apply()
}

/**
 * Stores the event name typed in the dialog or taken from a tapped event row.
 */
fun saveTitlePref_T(context: Context, appWidgetId: Int, text: String) {
    val prefs = context.getSharedPreferences(PREFS_NAME_T, 0).edit()
    prefs.putString(PREF_PREFIX_KEY_T + appWidgetId, text)
    prefs.apply()
}

// Read the value from the SharedPreferences object for this widget.
// If there is no preference saved, return the default
fun loadTitlePref_T(context: Context, appWidgetId: Int): String {
    val prefs = context.getSharedPreferences(PREFS_NAME_T, 0)
    val titleValue = prefs.getString(PREF_PREFIX_KEY_T + appWidgetId, null)
    return if (titleValue != null) {
        titleValue
    } else {
        "0"
    }
}

fun deleteTitlePref_T(context: Context, appWidgetId: Int) {
    val prefs = context.getSharedPreferences(PREFS_NAME_T, 0).edit()
    prefs.remove(PREF_PREFIX_KEY_T + appWidgetId)
    prefs.apply()
}

/**
 * Stores the opacity seek-bar progress as given, without scaling.
 */
fun saveOpPref_T(context: Context, appWidgetId: Int, text: Int) {
    val prefs = context.getSharedPreferences(PREFS_NAME_OP_T, 0).edit()
    prefs.putInt(PREF_PREFIX_KEY_OP_T + appWidgetId, text)
    prefs.apply()
}

// Read the value from the SharedPreferences object for this widget.
// If there is no preference saved, return the default
fun loadOpPref_T(context: Context, appWidgetId: Int): Int {
    val prefs = context.getSharedPreferences(PREFS_NAME_OP_T, 0)
    // A widget with no stored opacity reads 100, the fully opaque end of the percentage range.
    return prefs.getInt(PREF_PREFIX_KEY_OP_T + appWidgetId, 100)
}

fun deleteOpPref_T(context: Context, appWidgetId: Int) {
    val prefs = context.getSharedPreferences(PREFS_NAME_OP_T, 0).edit()
    prefs.remove(PREF_PREFIX_KEY_OP_T + appWidgetId)
    prefs.apply()
}

// Write the value to the SharedPreferences object for this widget
fun saveBCPref_T(context: Context, appWidgetId: Int, text: Int) {
    val prefs = context.getSharedPreferences(PREFS_NAME_BC_T, 0).edit()
    prefs.putInt(PREF_PREFIX_KEY_BC_T + appWidgetId, text)
    prefs.apply()
}

// Read the value from the SharedPreferences object for this widget.
// If there is no preference saved, return the default
fun loadBCPref_T(context: Context, appWidgetId: Int): Int {
    val prefs = context.getSharedPreferences(PREFS_NAME_BC_T, 0)
    // Returns 100 when no background colour has been stored.
    return prefs.getInt(PREF_PREFIX_KEY_BC_T + appWidgetId, 100)
}

fun deleteBCPref_T(context: Context, appWidgetId: Int) {
    val prefs = context.getSharedPreferences(PREFS_NAME_BC_T, 0).edit()
    prefs.remove(PREF_PREFIX_KEY_BC_T + appWidgetId)
    prefs.apply()
}

// Write the value to the SharedPreferences object for this widget
fun saveLCPref_T(context: Context, appWidgetId: Int, text: Int) {
    val prefs = context.getSharedPreferences(PREFS_NAME_LC_T, 0).edit()
    prefs.putInt(PREF_PREFIX_KEY_LC_T + appWidgetId, text)
    prefs.apply()
}

// Read the value from the SharedPreferences object for this widget.
// If there is no preference saved, return the default
fun loadLCPref_T(context: Context, appWidgetId: Int): Int {
    val prefs = context.getSharedPreferences(PREFS_NAME_LC_T, 0)
    // Returns 100 when no letter colour has been stored.
    return prefs.getInt(PREF_PREFIX_KEY_LC_T + appWidgetId, 100)
}

fun deleteLCPref_T(context: Context, appWidgetId: Int) {
    val prefs = context.getSharedPreferences(PREFS_NAME_LC_T, 0).edit()
    prefs.remove(PREF_PREFIX_KEY_LC_T + appWidgetId)
    prefs.apply()
}

// Divisor
fun saveDivPref(context: Context, appWidgetId: Int, text: String) {
    val prefs = context.getSharedPreferences(PREFS_NAME_DIV, 0).edit()
    prefs.putString(PREF_PREFIX_KEY_DIV + appWidgetId, text)
    prefs.apply()
}

// Read the value from the SharedPreferences object for this widget.
// If there is no preference saved, return the default
fun loadDivPref(context: Context, appWidgetId: Int): String {
    val prefs = context.getSharedPreferences(PREFS_NAME_DIV, 0)
    val titleValue = prefs.getString(PREF_PREFIX_KEY_DIV + appWidgetId, null)
    // The fallback keeps the same "flag|colour" shape that finalizar writes, so callers can split
    // on '|' in either case.
    return if (titleValue != null) {
        titleValue
    } else {
        "false|-1"
    }
}

fun deleteDivPref(context: Context, appWidgetId: Int) {
    val prefs = context.getSharedPreferences(PREFS_NAME_DIV, 0).edit()
    prefs.remove(PREF_PREFIX_KEY_DIV + appWidgetId)
    prefs.apply()
}

/**
 * Shared divider state: config2 resets it, the switch and the divider picker change it, and
 * finalizar saves it.
 */
var isDiv = true
var divColor: Int = Color.BLACK

/**
 * The configuration screen for the [WidgetTitulo] AppWidget.
 */
class WidgetTituloConfigureActivity : AppCompatActivity()  {

    /**
     * Replaced by the ID from the launching intent; if it is still invalid afterwards, the
     * activity closes at once.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Target moment in epoch milliseconds, set by saveCal or by tapping an event row, then read by
     * config2 for the preview and by finalizar for saving.
     */
    private var initialtimewid = 0L

    public override fun onCreate(icicle: Bundle?) {
        // Night mode and the theme are set before super.onCreate so the first layout inflates with
        // them.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        setTheme(R.style.AppTheme);
        super.onCreate(icicle)
        // Set to cancelled first, so leaving before finalizar tells the widget host to discard the
        // new widget.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.app_bar_widconfig_titulo)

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
        val dbHelper = DatabaseOperations(applicationContext)
        val db = dbHelper.readableDatabase
        // Columns are read by position: 0 is the id, 1 the date as "dd/MM/yyyy|HH-mm" and 2 the
        // title.
        val cursor = db.rawQuery("SELECT * FROM bdFechas", null)
        while (cursor.moveToNext()) {
            // Parses the stored date, then formats it again as "dd/M/yyyy HH:mm" for the subtitle,
            // which drops the month's leading zero and uses a colon between hour and minute.
            var sdf = SimpleDateFormat("dd/MM/yyyy|HH-mm")
            val evento: Date?= sdf.parse(cursor.getString(1))
            val milis = evento?.time
            nuevoBtn(cursor.getString(0),cursor.getString(1),cursor.getString(2),SimpleDateFormat("dd/M/yyyy HH:mm").format(milis))
        }

        // The floating button starts the new-event path: date picker, then name dialog, then
        // config2.
        findViewById<FloatingActionButton>(R.id.fabT).setOnClickListener { showDatePickerDialog() }
    }


    private fun showDatePickerDialog() {
        // Keeps the chosen day, month and year in the shared day2, month2 and year2, then opens
        // the name dialog, which reads them later through saveCal.
        val dpd1 = DatePickerDialog(this,DatePickerDialog.OnDateSetListener{ view, mYear, mMonth, mDay ->
            val c2: Calendar = Calendar.getInstance()
            c2.set(Calendar.YEAR,mYear)
            c2.set(Calendar.MONTH,mMonth)
            c2.set(Calendar.DAY_OF_MONTH,mDay)
            day2=mDay
            month2=mMonth
            year2=mYear
            dialog()
        },year,month, day)
        dpd1.setOnCancelListener {  }
        // The earliest selectable day is 86400000 ms, one day, after c.timeInMillis.
        dpd1.datePicker.minDate =c.timeInMillis+86400000
        dpd1.show() // muestra el DatePicker
    }

    private fun saveCal() {
        // Combines the picked date with the shared timeH and timeM and sets seconds to 0; Calendar
        // months are zero-based, matching the picker's mMonth.
        val cal = Calendar.getInstance().apply { set(year2,month2,day2,timeH,timeM,0) }
        initialtimewid = cal.time.time
        // config2 must run after initialtimewid is set, because its preview is computed from it.
        config2()
    }

    private fun finalizar() {
        val context: Context = this@WidgetTituloConfigureActivity
        // All six values are written before updateAppWidget is called, and apply has already
        // updated the in-memory preferences, so a read during the redraw sees them.
        saveTitlePref(context, appWidgetId, initialtimewid.toString())
        saveTitlePref_T(context, appWidgetId, nombre)
        saveBCPref_T(this,appWidgetId, backColor)
        saveLCPref_T(this,appWidgetId, leterColor)
        saveOpPref_T(this,appWidgetId,opacity)
        // Written as, e.g., "true|" followed by the colour int, the same shape loadDivPref
        // returns.
        saveDivPref(this,appWidgetId,"$isDiv|$divColor")

        // It is the responsibility of the configuration activity to update the app widget
        val appWidgetManager = AppWidgetManager.getInstance(context)
        updateAppWidget(context, appWidgetManager, appWidgetId)

        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // The host keeps the widget only if it receives RESULT_OK together with the same
        // EXTRA_APPWIDGET_ID.
        setResult(RESULT_OK, resultValue)
        finish()
    }

    /**
     * Asks for the event name. OK with a non-blank name stores it in nombre, builds the target
     * time and opens the styling step; a blank name just closes the dialog, and Cancel closes it
     * without saving anything.
     */
    private fun dialog() {

        val ctx = this@WidgetTituloConfigureActivity
        //creamos un alerta dialog con ayuda de AlertDialogBuilder
        val builder = AlertDialog.Builder(ctx)
        //ponemos titulo al alerta dialog
        builder.setTitle("Nuevo evento")
        //infla el layout personalizado del alerta dialog
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_new_category, null)
        //obtiene el edit text del nombre de la categoria nueva
        val categoryEditText = dialogLayout.findViewById<EditText>(R.id.categoryEditText)
        builder.setView(dialogLayout)
        //seteamos el boton positivo para crear la categoria
        builder.setPositiveButton(android.R.string.ok) { dialog, which ->
            //obtiene el nombre del layout
            val categoryName = categoryEditText.text
            // isBlank treats empty text and whitespace-only text alike, so neither moves on to
            // configuration.
            if (!categoryName.isBlank()) {
                nombre = categoryName.toString()
                //calculamos la fecha del evento y pasamos a la configuracion
                saveCal()
                hideKeyboard()
            }
        }
        //seteamos el boton negativo para cerrar la ventana
        builder.setNegativeButton(android.R.string.cancel) { dialog, which -> dialog.cancel() }
        //finalmente mostramos el alert dialog
        builder.show()
        //aumentamos el foco en el nombre de la categoria y mostramos el teclado
        categoryEditText.requestFocusFromTouch()
        // Runs right after show so the keyboard opens with focus already on the name field.
        showKeyboard()
    }
    private fun showKeyboard() {
        val inputMethodManager =
            getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED toggles the keyboard open even if the user did not tap a text field.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
    /**
     * Switches to the second screen, resets every style to its default, draws the preview and
     * attaches the control listeners. It runs each time an event is chosen, so choosing again
     * discards earlier style choices.
     */
    private fun config2() {
        findViewById<View>(R.id.include_wid_config_t).visibility=View.GONE
        findViewById<View>(R.id.include_wid_config2_t).visibility=View.VISIBLE
        // Defaults are a black background, white text, opacity 60 with a preview alpha of 0.6 to
        // match, and a gray divider that is switched on.
        backColor= Color.BLACK
        leterColor= Color.WHITE
        opacity=60
        isDiv = true // divisor
        divColor = resources.getColor(android.R.color.darker_gray)
        findViewById<ImageView>(R.id.widPrevBack).alpha=0.6F

        findViewById<TextView>(R.id.txtTituloPrev).text = nombre
        findViewById<ImageView>(R.id.widPrevBack).setColorFilter(backColor)
        // The swatch backgrounds are cast to GradientDrawable, so the layout must give them shape
        // drawables or this throws ClassCastException.
        var backLC = findViewById<ImageView>(R.id.colorLetraPrev).background as GradientDrawable
        backLC.setStroke(5, Color.BLACK)
        backLC.setColor(leterColor)
        findViewById<ImageView>(R.id.colorLetraPrev).background = backLC
        var backBC = findViewById<ImageView>(R.id.colorPrev).background as GradientDrawable
        backBC.setStroke(5, Color.WHITE)
        backBC.setColor(backColor)
        findViewById<ImageView>(R.id.colorPrev).background = backBC

        var backDiv = findViewById<ImageView>(R.id.colorDivPrev).background as GradientDrawable
        backDiv.setStroke(5, Color.WHITE)
        backDiv.setColor(resources.getColor(android.R.color.darker_gray))
        findViewById<ImageView>(R.id.colorDivPrev).background = backDiv
        findViewById<Switch>(R.id.switchDivider).isChecked = true
        // The same month, day and hour split as the widget, so the preview matches what the widget
        // will show.
        val diff = initialtimewid - Date().time
        val mes: Double = (diff/2628000000).toDouble()
        val meses : Int = if(mes>=1){
            mes.toInt()
        }else{
            0
        }
        // Example: 45 days 5 hours (3906000000 ms) gives mes 1, dias 45 - 30.4167 truncated to 14,
        // and horas 5. meses is clamped at 0, but dias and horas use the raw values and can come
        // out negative.
        val dias : Int = (diff / 1000 / 86400 - 30.4167 * mes).toInt()
        val diasP : Int = (diff / 1000 / 86400).toInt()
        val horas : Int = (((diff / 1000) - (86400 * diasP)) / 3600).toInt()
        findViewById<TextView>(R.id.mesesPrevT).text= meses.toString()
        findViewById<TextView>(R.id.diasPrevT).text= dias.toString()
        findViewById<TextView>(R.id.horasPrevT).text= horas.toString()
        // Gray is the fallback; if reading the wallpaper throws, the error is only logged and the
        // gray background stays.
        findViewById<ImageView>(R.id.wpp).setBackgroundColor(Color.GRAY)
        try {
            val wallpaperManager : WallpaperManager = WallpaperManager.getInstance(this)
            val wallpaperDrawable : Drawable? = wallpaperManager.drawable
            findViewById<ImageView>(R.id.wpp).setImageDrawable(wallpaperDrawable)
        }catch (error : Exception){
            Log.d("error",error.toString())
        }
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seek: SeekBar) {

                }
                override fun onProgressChanged(seek: SeekBar,
                                               progress: Int, fromUser: Boolean
                ) {
                    // The progress is shown as a percentage, applied to the preview as alpha
                    // progress/100 and kept unscaled in opacity for finalizar.
                    findViewById<TextView>(R.id.porcentaje).text = "$progress%"
                    findViewById<ImageView>(R.id.widPrevBack).alpha = (progress.toFloat()/100)
                    opacity = progress
                }
                override fun onStopTrackingTouch(seek: SeekBar) {
                }
            }
        )
        findViewById<SeekBar>(R.id.seekBarR).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seek: SeekBar) {

                }
                override fun onProgressChanged(seek: SeekBar,
                                               progress: Int, fromUser: Boolean
                ) {
                    findViewById<TextView>(R.id.porcentajeR).text = "$progress%"
                    // The radius only reshapes the preview drawable; finalizar stores no radius.
                    var back = findViewById<ImageView>(R.id.widPrevBack).drawable as GradientDrawable
                    back.cornerRadius = progress.toFloat()
                }
                override fun onStopTrackingTouch(seek: SeekBar) {
                }
            }
        )
        findViewById<Button>(R.id.btnElegir).setOnClickListener {
            // Alpha is disabled, so picked colours are opaque and transparency comes only from the
            // opacity slider.
            ColorPickerDialog()
                    .withTitle("Elige el color del fondo")
                    .withCornerRadiusPx(20)
                    .withAlphaEnabled(false)
                    .withPresets(*resources.getIntArray(R.array.material_colors))
                    .withTheme(R.style.ColorPickerDialog_Dark)
                    .withListener(OnColorPickedListener<ColorPickerDialog> { picker, color ->
                        var back = findViewById<ImageView>(R.id.colorPrev).background as GradientDrawable
                        findViewById<ImageView>(R.id.widPrevBack).setColorFilter(color)
                        backColor=color
                        back.setColor(color)
                        // The swatch outline contrasts with its fill: white around dark colours,
                        // black around light ones.
                        if(isColorDark(color)){
                            back.setStroke(5, Color.WHITE)
                            findViewById<ImageView>(R.id.colorPrev).background=back
                        } else {
                            back.setStroke(5, Color.BLACK)
                            findViewById<ImageView>(R.id.colorPrev).background=back
                        }
                    })
                    .show(supportFragmentManager, "Elige el color del fondo")

        }
        // The letter colour goes to all seven preview texts, including the title, while finalizar
        // stores it as one value.
        findViewById<Button>(R.id.btnElegirLetra).setOnClickListener {
            ColorPickerDialog()
                    .withTitle("Elige el color de la letra")
                    .withCornerRadiusPx(20)
                    .withAlphaEnabled(false)
                    .withPresets(*resources.getIntArray(R.array.material_colors))

                    .withTheme(R.style.ColorPickerDialog_Dark)
                    .withListener(OnColorPickedListener<ColorPickerDialog> { picker, color ->
                        var back = findViewById<ImageView>(R.id.colorLetraPrev).background as GradientDrawable
                        findViewById<TextView>(R.id.mesesPrevT).setTextColor(color)
                        findViewById<TextView>(R.id.diasPrevT).setTextColor(color)
                        findViewById<TextView>(R.id.horasPrevT).setTextColor(color)
                        findViewById<TextView>(R.id.mesesPrevLT).setTextColor(color)
                        findViewById<TextView>(R.id.diasPrevLT).setTextColor(color)
                        findViewById<TextView>(R.id.horasPrevLT).setTextColor(color)
                        findViewById<TextView>(R.id.txtTituloPrev).setTextColor(color)
                        back.setColor(color)
                        leterColor=color
                        if(isColorDark(color)){
                            back.setStroke(5, Color.WHITE)
                            findViewById<ImageView>(R.id.colorLetraPrev).background=back
                        } else {
                            back.setStroke(5, Color.BLACK)
                            findViewById<ImageView>(R.id.colorLetraPrev).background=back
                        }
                    })
                    .show(supportFragmentManager, "Elige el color del fondo")

        }
        // Unchecking hides the divider preview but keeps its space (INVISIBLE) and removes the
        // divider colour row entirely (GONE).
        findViewById<Switch>(R.id.switchDivider).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                findViewById<LinearLayout>(R.id.divisorPrev).visibility=View.VISIBLE
                findViewById<ConstraintLayout>(R.id.setDivisor).visibility=View.VISIBLE
                isDiv =true
            }else{
                findViewById<LinearLayout>(R.id.divisorPrev).visibility=View.INVISIBLE
                findViewById<ConstraintLayout>(R.id.setDivisor).visibility=View.GONE
                isDiv =false
            }
        }
        findViewById<Button>(R.id.btnElegirDiv).setOnClickListener {
            ColorPickerDialog()
                    .withTitle("Elige el color del divisor")
                    .withCornerRadiusPx(20)
                    .withAlphaEnabled(false)
                    .withPresets(*resources.getIntArray(R.array.material_colors))

                    .withTheme(R.style.ColorPickerDialog_Dark)
                    .withListener(OnColorPickedListener<ColorPickerDialog> { picker, color ->
                        var back = findViewById<ImageView>(R.id.colorDivPrev).background as GradientDrawable
                        // Shows the chosen colour on the divider preview and keeps it in divColor
                        // for finalizar.
                        val fondocolorDrawable = ColorDrawable(color)
                        findViewById<LinearLayout>(R.id.divisorPrev).background = fondocolorDrawable
                        back.setColor(color)
                        divColor=color
                        if(isColorDark(color)){
                            back.setStroke(5, Color.WHITE)
                            findViewById<ImageView>(R.id.colorDivPrev).background=back
                        } else {
                            back.setStroke(5, Color.BLACK)
                            findViewById<ImageView>(R.id.colorDivPrev).background=back
                        }
                    })
                    .show(supportFragmentManager, "Elige el color del fondo")

        }
        // Accepting saves whatever the controls currently hold; settings the user never touched
        // keep the defaults set above.
        findViewById<Button>(R.id.btnAceptar).setOnClickListener {
            finalizar()
        }
    }


    //FUNCTIONS
    fun isColorDark(color: Int): Boolean {
        // Weighted luminance from 0 to 1 inverted: pure red gives 1 - 0.299 = 0.701, so it is
        // dark, and yellow gives 1 - 0.886 = 0.114, so it is light.
        val darkness: Double = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return darkness >= 0.5
    }

    /**
     * Falls back to a new View when nothing has focus; that view has no window token.
     */
    private fun Activity.hideKeyboard() = hideKeyboard(currentFocus ?: View(this))

    private fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Adds one tappable row per saved event; its tag packs id, raw date and title so the click
     * handler can recover them without another query.
     */
    fun nuevoBtn(id : String ,fecha : String, titulo : String, subtitulo: String) {
        var ln = BtnEvento(this, null)
        ln.setTitle(titulo)
        ln.setSubtitle(subtitulo)
        ln.setLeftTime(CuantoFaltaTime.getTimePreview(fecha))
        ln.setLeftTimePrefix(CuantoFaltaTime.getTimePrefix(fecha,applicationContext))
        ln.tag = "$id|$fecha|$titulo"

        val ll = findViewById<LinearLayout>(R.id.config_layout_T)
        ll.addView(ln)

        ln.setOnClickListener {
            // the tag is "id|dd/MM/yyyy|HH-mm|titulo", the date itself contains a '|'
            var array = it.tag.toString().split("|")
            // For a tag like "7|dd/MM/yyyy|HH-mm|Title", split gives four parts, so parts 1 and 2
            // rebuild the date text.
            fechaGuardar = array[1]+"|"+array[2]
            val evento: Date? = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(fechaGuardar)
            val milis = evento?.time
            // SimpleDateFormat.parse throws ParseException on bad text rather than returning null,
            // so evento is set whenever this line runs.
            initialtimewid = milis!!
            // Sets the same shared name and selected-event id that the dialog path would, then
            // opens the styling step.
            nombre = array[3]
            idBtn = array[0]
            config2()

        }
    }
    /**
     * Converts dp to pixels by screen density, truncating, e.g. 16 dp at density 2.0 gives 32 px.
     */
    private fun dp(dp: Int): Int {
        val metrics = resources.displayMetrics
        return (dp * metrics.density).toInt()
    }
}
