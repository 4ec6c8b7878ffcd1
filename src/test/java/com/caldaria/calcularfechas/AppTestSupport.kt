package com.caldaria.calcularfechas

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import androidx.navigation.findNavController
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar

/** Helpers shared by the tests: they drive the app as a user does. */
val app: Context get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

/** Opens a drawer entry as a tap on it does. */
fun MainActivity.drawer(item: Int) {
    findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    idle()
}

fun pickDate(cal: Calendar) {
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    dialog.updateDate(cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

fun pickTime(hour: Int, minute: Int) {
    val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
    dialog.updateTime(hour, minute)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/** A calendar days from now (negative: in the past) at hour:minute. */
fun day(days: Int, hour: Int = 10, minute: Int = 30, months: Int = 0): Calendar = Calendar.getInstance().apply {
    add(Calendar.MONTH, months)
    add(Calendar.DAY_OF_YEAR, days)
    set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}

fun stored(cal: Calendar): String = SimpleDateFormat("dd/MM/yyyy|HH-mm").format(cal.time)

fun insertEvent(cal: Calendar, titulo: String, alarma: Int = 0, repetir: String = "Nunca"): Long =
    DatabaseOperations(app).writableDatabase.insert("bdFechas", null, ContentValues().apply {
        put("fecha", stored(cal)); put("titulo", titulo); put("alarma", alarma); put("repetir", repetir)
    })

fun insertPast(cal: Calendar, titulo: String): Long =
    DatabaseOperations(app).writableDatabase.insert("bdFechasCP", null, ContentValues().apply {
        put("fecha", stored(cal)); put("titulo", titulo)
    })

fun rows(table: String): List<List<String?>> =
    DatabaseOperations(app).readableDatabase.rawQuery("SELECT * FROM $table", null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList()
    }

fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

fun alarmIntent(alarm: org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm) = shadowOf(alarm.operation).savedIntent
