/*
 * Draws the titled countdown widget from per-widget stored preferences. onUpdate redraws each
 * widget through updateAppWidget, and onDeleted removes that widget's six stored preferences.
 * updateAppWidget reads the target time and title into the shared top-level fields, splits the
 * remaining time into months, days and hours, then applies colours, opacity, divider and a tap
 * action that opens ResultsWindget with the target time.
 */
package com.caldaria.calcularfechas

import android.app.PendingIntent
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import java.util.Date

/**
 * Top-level mutable state that each updateAppWidget call overwrites, so after any call it holds
 * the values of the widget most recently drawn.
 */
internal var widgetText = ""
internal var widgetTitle = ""

/**
 * The titled countdown widget: configured by WidgetTituloConfigureActivity, drawn by updateAppWidget.
 */
class WidgetTitulo : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * Each deleted id has its title, title text, opacity, background colour, letter colour and
     * divider preferences removed.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            deleteTitlePref(context, appWidgetId)
            deleteTitlePref_T(context, appWidgetId)
            deleteOpPref_T(context, appWidgetId)
            deleteBCPref_T(context, appWidgetId)
            deleteLCPref_T(context, appWidgetId)
            deleteDivPref(context, appWidgetId)
        }
    }
}

internal fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager,
                             appWidgetId: Int) {

    widgetText = loadTitlePref(context, appWidgetId)
    widgetTitle = loadTitlePref_T(context, appWidgetId)
// Construct the RemoteViews object
    val views = RemoteViews(context.packageName, R.layout.widget_titulo)

    var now = Date()
    var future = 0L
    var calc = 0L
    var month: Int
    var days : Int
    var day2 : Int
    var hours: Int

    // The stored text must parse as a Long of epoch milliseconds, or toLong throws; a past target
    // gives a negative calc.
    future = widgetText.toLong()
    calc = future - now.time.toLong()

    // 2628000000 ms is an average month (30.4167 days)
    val mes = (calc / 2628000000).toDouble()
    if(mes >= 1){
        month = mes.toInt()
    }else{
        month = 0
    }

    // Example with 40 days left: calc is 3,456,000,000 ms, integer division gives month 1, days is
    // 40 - 30.4167 = 9.58, truncated to 9, and day2 is 40.
    days = ((calc/1000)/86400 - (30.4167*month)).toInt()
    day2 = ((calc/1000)/86400).toInt()
    // Hours come from the seconds left after removing whole days (day2), so the months split does
    // not affect them.
    hours = (((calc/1000) - (86400) * day2)/3600).toInt()

    views.setTextViewText(R.id.txtTitulo, widgetTitle)
    views.setTextViewText(R.id.diasT, String.format(days.toString()))
    views.setTextViewText(R.id.horasT, String.format(hours.toString()))
    views.setTextViewText(R.id.mesesT, String.format(month.toString()))


    if(days == 1){ views.setTextViewText(R.id.diasLT, context.resources.getString(R.string.dia))
    }else{ views.setTextViewText(R.id.diasLT, context.resources.getString(R.string.dias)) }

    if(hours ==  1){ views.setTextViewText(R.id.horasLT, context.resources.getString(R.string.hora))
    }else{ views.setTextViewText(R.id.horasLT, context.resources.getString(R.string.horas)) }

    if(month == 1){ views.setTextViewText(R.id.mesesLT, context.resources.getString(R.string.mes))
    }else{ views.setTextViewText(R.id.mesesLT, context.resources.getString(R.string.meses)) }


    val widgetOpacity = loadOpPref_T(context, appWidgetId)
    // Opacity is stored as a percentage; for example "50" becomes 0.5, then 127.5, which is passed
    // to setAlpha as 127.
    val wopacity = widgetOpacity.toFloat()
    val widOpNew = wopacity / 100
    val widOp255 = 255 * widOpNew

    val widBackColor = loadBCPref_T(context, appWidgetId)
    views.setInt(R.id.widBackT, "setColorFilter", widBackColor)

    // Build.VERSION.SDK is a string, so it is converted before the comparison; alpha is only
    // applied above ECLAIR_MR1.
    if (android.os.Build.VERSION.SDK.toInt() > Build.VERSION_CODES.ECLAIR_MR1) {
        views.setInt(R.id.widBackT, "setAlpha", widOp255.toInt())
    }

    val widLeterColor = loadLCPref_T(context, appWidgetId)
    views.setTextColor(R.id.diasT, widLeterColor)
    views.setTextColor(R.id.horasT, widLeterColor)
    views.setTextColor(R.id.mesesT, widLeterColor)
    views.setTextColor(R.id.diasLT, widLeterColor)
    views.setTextColor(R.id.horasLT, widLeterColor)
    views.setTextColor(R.id.mesesLT, widLeterColor)

    val  divComp = loadDivPref(context, appWidgetId)
    Log.i("DIVISOR",divComp)

    // The divider preference must contain "|", with a visibility flag before it and an integer
    // colour after it.
    val isDiv = divComp.split("|").get(0)
    val divColor = divComp.split("|").get(1)
    // toBoolean is true only for "true" in any letter case, so any other flag hides the divider.
    if(!isDiv.toBoolean()){
        views.setInt(R.id.divisor, "setVisibility", View.INVISIBLE)
    }else{
        views.setInt(R.id.divisor, "setVisibility", View.VISIBLE)
        views.setInt(R.id.divisor, "setColorFilter", divColor.toInt())
    }
        // Open ResultsWindget with the target date when the widget is tapped
        val intent = Intent(context, ResultsWindget::class.java)
        intent.putExtra("fecha",widgetText)

        // FLAG_CANCEL_CURRENT replaces any previous PendingIntent so the
        // current extras are used.
        val pendingIntent = PendingIntent.getActivity(
            context,
            appWidgetId,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        views.setOnClickPendingIntent(R.id.layout_T, pendingIntent)

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, views)
}
