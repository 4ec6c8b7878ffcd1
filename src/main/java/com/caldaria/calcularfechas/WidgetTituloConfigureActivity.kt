package com.caldaria.calcularfechas

import android.content.Context
import android.graphics.Color

/**
 * This PREFS_NAME is private to this file, so it does not clash with the one in
 * WidgetConfigureActivity.kt, and the two name different preference files. The "_T" files keep
 * this widget's opacity and colours apart from the simple widget's, because every prefix is the
 * same "appwidget_".
 */
private const val PREFS_NAME = "com.example.calcularfechas.WidgetTitulo"
private const val PREFS_NAME_DIV = "com.caldaria.calcularfechas.AppWidgetDiv"
private const val PREF_PREFIX_KEY = "appwidget_"
private const val PREF_PREFIX_KEY_DIV = "appwidget_"
/**
 * Title text is kept in its own file, separate from the value in PREFS_NAME. Both files use the
 * key "appwidget_<id>".
 */
private const val PREFS_NAME_T = "com.example.calcularfechas.Titulo"
private const val PREF_PREFIX_KEY_T = "appwidget_"
private const val PREFS_NAME_OP_T = "com.caldaria.calcularfechas.AppWidgetOp_T"
private const val PREF_PREFIX_KEY_OP_T = "appwidget_"
private const val PREFS_NAME_BC_T = "com.caldaria.calcularfechas.AppWidgetBC_T"
private const val PREF_PREFIX_KEY_BC_T = "appwidget_"
private const val PREFS_NAME_LC_T = "com.caldaria.calcularfechas.AppWidgetLC_T"
private const val PREF_PREFIX_KEY_LC_T = "appwidget_"


// Write the value to the SharedPreferences object for this widget
fun saveTitlePref(context: Context, appWidgetId: Int, text: String) {
    val prefs = context.getSharedPreferences(PREFS_NAME, 0).edit()
    prefs.putString(PREF_PREFIX_KEY + appWidgetId, text)
    prefs.apply()
}

// Read the value from the SharedPreferences object for this widget.
// If there is no preference saved, return the default
fun loadTitlePref(context: Context, appWidgetId: Int): String {
    val prefs = context.getSharedPreferences(PREFS_NAME, 0)
    val titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null)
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
    // A missing title reads as the text "0", not as an empty string.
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

fun saveOpPref_T(context: Context, appWidgetId: Int, text: Int) {
    val prefs = context.getSharedPreferences(PREFS_NAME_OP_T, 0).edit()
    prefs.putInt(PREF_PREFIX_KEY_OP_T + appWidgetId, text)
    prefs.apply()
}

// Read the value from the SharedPreferences object for this widget.
// If there is no preference saved, return the default
fun loadOpPref_T(context: Context, appWidgetId: Int): Int {
    val prefs = context.getSharedPreferences(PREFS_NAME_OP_T, 0)
    // The opacity default matches the simple widget's: 100 percent, fully opaque once scaled.
    val titleValue = prefs.getInt(PREF_PREFIX_KEY_OP_T + appWidgetId, 100)
    return titleValue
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
    val titleValue = prefs.getInt(PREF_PREFIX_KEY_BC_T + appWidgetId, 100)
    return titleValue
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
    return if (titleValue != null) {
        titleValue
    } else {
        "false|-1"
    }
}

/**
 * Each delete clears one file only. Clearing everything for a widget means calling every delete
 * function with its id.
 */
fun deleteDivPref(context: Context, appWidgetId: Int) {
    val prefs = context.getSharedPreferences(PREFS_NAME_DIV, 0).edit()
    prefs.remove(PREF_PREFIX_KEY_DIV + appWidgetId)
    prefs.apply()
}

/**
 * Shared by all widgets rather than stored per id, and not loaded from preferences in this file.
 */
var isDiv = true
var divColor: Int = Color.BLACK
