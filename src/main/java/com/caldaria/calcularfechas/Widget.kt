/*
 * Draws a home-screen countdown widget from values stored per widget ID. When the system requests
 * an update, Widget.onUpdate calls updateAppWidgetSimple once per ID. That function loads the
 * target time in epoch milliseconds and splits the remaining time into months, days and hours. It
 * then applies the stored background colour, opacity and text colour to a RemoteViews, and
 * attaches a tap action that opens ResultsWindget with the target time. onDeleted clears the same
 * four stored values for each removed ID. The top-level widgetText1 is overwritten on every call,
 * so it only ever holds the last widget drawn.
 */
package com.caldaria.calcularfechas

import android.app.PendingIntent
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import java.util.Date

/**
 * Holds the target time text of whichever widget updateAppWidgetSimple drew last; it is shared by
 * every widget instance and also passed as the "fecha" extra.
 */
var widgetText1: String = ""


/**
 * The countdown widget: configured by WidgetConfigureActivity, drawn by updateAppWidgetSimple.
 */
class Widget : AppWidgetProvider() {
    /**
     * The system may pass several IDs at once; each one is redrawn independently with its own
     * stored values.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateAppWidgetSimple(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * Removes the target time, opacity, background colour and letter colour stored under each
     * deleted ID, so a later widget reusing that ID starts without stale values.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            deleteTitlePref1(context, appWidgetId)
            deleteOpPref(context, appWidgetId)
            deleteBCPref(context, appWidgetId)
            deleteLCPref(context, appWidgetId)
        }
    }
}

/**
 * Functionality for the simple app widget.
 */
fun updateAppWidgetSimple(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    // Construct the RemoteViews object
    widgetText1 = loadTitlePref1(context, appWidgetId)

    val views = RemoteViews(context.packageName, R.layout.widget)


    //Calendar
    val date = Date()

    // The stored text must be a decimal millisecond count, because toLong throws
    // NumberFormatException on anything else; a target in the past makes the difference negative.
    val timeDiference = widgetText1.toLong() - date.time
    // Whole months of 30.4167 days (integer division)
    val months = (timeDiference / 2628000000L).toDouble()
    var mesesR = 0
    if (months >= 1) {
        mesesR = months.toInt()
    }

    // Example: 70 days 3 hours (6058800000 ms) gives months 2, days 70 - 60.8334 truncated to 9,
    // horas2 70 and hours 3.
    val days = ((timeDiference / 1000) / 86400 - 30.4167 * months).toInt()//modulo days
    val horas2 = ((timeDiference / 1000) / 86400).toInt()//total days
    val hours = ((timeDiference / 1000 - horas2 * 86400) / 3600).toInt()//modulo hours


    // Date Displays
    views.setTextViewText(R.id.diasN, String.format(days.toString()))
    views.setTextViewText(R.id.horasN, String.format(hours.toString()))
    views.setTextViewText(R.id.mesesN, String.format(mesesR.toString()))
    if (days == 1) {
        views.setTextViewText(R.id.diasL, context.resources.getString(R.string.dia))
    } else {
        views.setTextViewText(R.id.diasL, context.resources.getString(R.string.dias))
    }
    if (hours == 1) {
        views.setTextViewText(R.id.horasL, context.resources.getString(R.string.hora))
    } else {
        views.setTextViewText(R.id.horasL, context.resources.getString(R.string.horas))
    }
    if (mesesR == 1) {
        views.setTextViewText(R.id.mesesL, context.resources.getString(R.string.mes))
    } else {
        views.setTextViewText(R.id.mesesL, context.resources.getString(R.string.meses))
    }

    // Opacity
    val widgetOpacity =loadOpPref(context, appWidgetId).toFloat()
    // The stored opacity is a 0–100 percentage scaled to the 0–255 alpha range, e.g. 60 becomes
    // 0.6 and then 153.0, sent as 153.
    val widOpNew = widgetOpacity / 100
    val widOp255 = 255 * widOpNew
    // Backgroud color
    val widBackColor = loadBCPref(context, appWidgetId)

    // Tints the background image with the stored colour instead of replacing its drawable, so the
    // shape from the layout is kept.
    views.setInt(R.id.widBack, "setColorFilter", widBackColor)
    // Build.VERSION.SDK is the API level as a string. Alpha is set only above ECLAIR_MR1 (7).
    if (Build.VERSION.SDK.toInt() > Build.VERSION_CODES.ECLAIR_MR1) {
        views.setInt(R.id.widBack, "setAlpha", widOp255.toInt())
    }

    // Backgroud Letter
    val widLeterColor = loadLCPref(context, appWidgetId)
    // The same stored colour is applied to all three numbers and their three unit labels.
    views.setTextColor(R.id.diasN, widLeterColor)
    views.setTextColor(R.id.horasN, widLeterColor)
    views.setTextColor(R.id.mesesN, widLeterColor)
    views.setTextColor(R.id.diasL, widLeterColor)
    views.setTextColor(R.id.horasL, widLeterColor)
    views.setTextColor(R.id.mesesL, widLeterColor)

    //Intent
    val intent = Intent(context, ResultsWindget::class.java)
    intent.putExtra("fecha", widgetText1)
    // Using appWidgetId as the request code keeps one PendingIntent per widget, so each widget's
    // "fecha" extra does not overwrite another's.
    val pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, Intent.FLAG_ACTIVITY_NEW_TASK)
    views.setOnClickPendingIntent(R.id.layout_N, pendingIntent)

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, views)
}
