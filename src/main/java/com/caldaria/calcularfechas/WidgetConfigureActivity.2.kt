package com.caldaria.calcularfechas

import android.content.Context
import android.graphics.Color
import java.util.Calendar

/**
 * Each setting has its own preferences file, but all key prefixes are the same. So "appwidget_42"
 * exists once per file for widget 42, and only the file name keeps the settings apart. Renaming a
 * file or a prefix orphans values already saved.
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
        // The stored text is later parsed with toLong, so only digit strings belong here. The "0"
        // default also parses.
        val titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null)
        return if (titleValue != null) {
            titleValue
        } else {
            "0"
        }
    }

    fun deleteTitlePref1(context: Context, appWidgetId: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, 0).edit()
        // Removes only this widget's key in this one file. Other widgets and other settings keep
        // their values.
        prefs.remove(PREF_PREFIX_KEY + appWidgetId)
        prefs.apply()
    }

    fun saveOpPref(context: Context, appWidgetId: Int, text: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME_OP, 0).edit()
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // load made right after sees the new value.
        prefs.putInt(PREF_PREFIX_KEY_OP + appWidgetId, text)
        prefs.apply()
    }

    // Read the value from the SharedPreferences object for this widget.
    // If there is no preference saved, return the default
    fun loadOpPref(context: Context, appWidgetId: Int): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME_OP, 0)
        // Opacity is a percentage. Widget.kt scales it to 0..255, so the default of 100 is fully
        // opaque.
        val titleValue = prefs.getInt(PREF_PREFIX_KEY_OP + appWidgetId, 100)
        return titleValue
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
        val titleValue = prefs.getInt(PREF_PREFIX_KEY_BC + appWidgetId, 100)
        return titleValue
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
        val titleValue = prefs.getInt(PREF_PREFIX_KEY_LC + appWidgetId, 100)
        return titleValue
    }

    fun deleteLCPref(context: Context, appWidgetId: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME_LC, 0).edit()
        prefs.remove(PREF_PREFIX_KEY_LC + appWidgetId)
        prefs.apply()
    }


    /**
     * Read once at initialization and never refreshed. Calendar.MONTH is zero-based, so January
     * gives 0.
     */
    var c: Calendar = Calendar.getInstance()
    var year = c.get(Calendar.YEAR)
    var day = c.get(Calendar.DAY_OF_MONTH)
    var month = c.get(Calendar.MONTH)
    var initialTime: Long = 0
    var timeH = 0
    var timeM = 0
    var year2 = 0
    var month2 = 0
    var day2 = 0
    var backColor: Int = Color.BLACK
    var leterColor: Int = Color.WHITE
    var opacity: Int = 100
