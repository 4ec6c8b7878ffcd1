/*
 * Drives the app under Robolectric much as a user would, and seeds and reads its state directly.
 * Activities start through Robolectric, drawer entries and dialogs are pressed programmatically,
 * and time only moves when the paused main looper is idled or advanced. Most helpers end with
 * idle() so that work posted by a click has run before the test asserts. Database rows are written
 * and read through DatabaseOperations, with dates in the text form from stored(). Scheduled alarms
 * and their intents are read back from the AlarmManager shadow.
 */
package com.caldaria.calcularfechas

import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.navigation.findNavController
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/** Helpers shared by the tests: they drive the app as a user does. */
val app: Context get() = RuntimeEnvironment.getApplication()

/**
 * Runs every task already due on the paused main looper without moving its clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * setup() carries the activity through create, start and resume. The idle afterwards lets
 * navigation and fragment work posted during startup finish.
 */
fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

/**
 * Null when the navigation controller has no current destination.
 */
fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

/** Opens a drawer entry as a tap on it does. */
fun MainActivity.drawer(item: Int) {
    // Runs the item's selection handler, as a tap on it does. Flags are 0.
    findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    idle()
}

/** A finger held on the view past the long-press timeout, then lifted. */
fun View.holdAndLift() {
    // The up event reuses t as its down time so both events belong to one gesture.
    val t = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    // Advancing the looper clock past the timeout lets the posted long-press check fire. With a
    // 500 ms timeout, the clock moves 700 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200L))
    dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
    idle()
}

/** The seconds a countdown shows, then again after some seconds on the clock. */
fun Activity.secondsBeforeAndAfter(seconds: Long = 2): Pair<String, String> {
    // A lambda, so each call reads the field's current text.
    val shown = { findViewById<TextView>(R.id.segundos).text.toString() }
    val before = shown()
    // idleFor advances the simulated clock and runs tasks that fall due in that span, so a ticking
    // countdown updates.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    return before to shown()
}

/** Runs block in a time zone where the clock reads 20:xx, an evening hour. */
fun atEightPm(block: () -> Unit) {
    val saved = TimeZone.getDefault()
    // The 44 (20 + 24) keeps the dividend non-negative. With a UTC hour of 3, (44 - 3) % 24 = 17,
    // which becomes -7 below, and 03:00 UTC reads 20:00 at GMT-07:00.
    val offset = (44 - Calendar.getInstance(TimeZone.getTimeZone("UTC"))[Calendar.HOUR_OF_DAY]) % 24
    // Offsets above 12 are shifted down by 24, so they stay within -11..+12. %+03d gives a sign
    // and two digits, for example "-07", which forms "GMT-07:00".
    TimeZone.setDefault(TimeZone.getTimeZone("GMT%+03d:00".format(if (offset > 12) offset - 24 else offset)))
    // The finally block restores the saved zone even if block throws, so later tests keep the
    // original clock.
    try { block() } finally { TimeZone.setDefault(saved) }
}

/**
 * Fails with a ClassCastException unless the latest dialog is a DatePickerDialog. Calendar months
 * are 0-based, like the picker's.
 */
fun pickDate(cal: Calendar) {
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    dialog.updateDate(cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/**
 * Takes a 24-hour hour.
 */
fun pickTime(hour: Int, minute: Int) {
    val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
    dialog.updateTime(hour, minute)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/** A calendar days from now (negative: in the past) at hour:minute. */
fun day(days: Int, hour: Int = 10, minute: Int = 30, months: Int = 0): Calendar = Calendar.getInstance().apply {
    // Months are added before days, and Calendar clamps the day of month. From 31 March, months =
    // -1 gives the end of February, then days count from there.
    add(Calendar.MONTH, months)
    add(Calendar.DAY_OF_YEAR, days)
    set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}

/**
 * This text form is written to the fecha column and compared with what the tables hold. It uses
 * the default time zone, which atEightPm changes.
 */
fun stored(cal: Calendar): String = SimpleDateFormat("dd/MM/yyyy|HH-mm").format(cal.time)

/**
 * Returns the new row id from insert, or -1 if the insert fails. alarma 0 and repetir "Nunca" are
 * the defaults.
 */
fun insertEvent(cal: Calendar, titulo: String, alarma: Int = 0, repetir: String = "Nunca"): Long =
    DatabaseOperations(app).writableDatabase.insert("bdFechas", null, ContentValues().apply {
        put("fecha", stored(cal)); put("titulo", titulo); put("alarma", alarma); put("repetir", repetir)
    })

/**
 * The past-events table holds only a date and a title besides its id.
 */
fun insertPast(cal: Calendar, titulo: String): Long =
    DatabaseOperations(app).writableDatabase.insert("bdFechasCP", null, ContentValues().apply {
        put("fecha", stored(cal)); put("titulo", titulo)
    })

/**
 * Each row becomes its column values as strings, in column order, so numbers read back as text
 * ("2"). The sequence ends when the cursor runs out, and use closes the cursor.
 */
fun rows(table: String): List<List<String?>> =
    DatabaseOperations(app).readableDatabase.rawQuery("SELECT * FROM $table", null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList()
    }

/**
 * All alarms currently booked with the AlarmManager shadow.
 */
fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

/**
 * The intent wrapped in the alarm's PendingIntent, with the extras the app put in it.
 */
fun alarmIntent(alarm: org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm) = shadowOf(alarm.operation).savedIntent
