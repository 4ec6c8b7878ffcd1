/*
 * Calls the two receivers directly with hand-built intents and checks their effects on
 * notifications, bdFechas and booked alarms. An alarm intent posts a notification on the
 * "NOTIFICACION" channel, and only a repeating event books its next alarm, under the same request
 * code. Handling an alarm also deletes past one-off rows and moves past repeating rows one period
 * on. A boot intent updates past rows the same way and books one alarm per future row. Each alarm
 * is timed from the row's date and its reminder choice.
 */
package com.caldaria.calcularfechas

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    /**
     * Carries the extras the app's alarms carry: title, text, requestCode and repetir.
     */
    private fun alarmIntent(id: Int, title: String, repetir: String) = Intent(app, NotificationReceiver::class.java)
        .putExtra("title", title).putExtra("text", "Comienza en 1 hora!").putExtra("requestCode", id).putExtra("repetir", repetir)

    @Test
    fun reminderIsPostedAndOnlyARepeatingEventBooksTheNextOne() {
        val monthly = insertEvent(day(0, 23, 59), "Cuota", alarma = 3, repetir = "Cada mes").toInt()
        val once = insertEvent(day(5), "Cita", alarma = 3).toInt()
        // Past rows at the same minute: the one-off goes, the monthly one moves a month on.
        insertEvent(day(-1), "Pasado")
        insertEvent(day(-1), "Cuota pasada", repetir = "Cada mes")

        // A one-off reminder for "Cita".
        NotificationReceiver().onReceive(app, alarmIntent(once, "Cita", "Nunca"))
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("NOTIFICACION", posted.channelId)
        assertEquals("Cita", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Comienza en 1 hora!", posted.extras.getString(Notification.EXTRA_TEXT))
        // No follow-up alarm is booked for a one-off event.
        assertTrue(alarms().isEmpty())
        assertEquals(listOf("Cuota", "Cita", "Cuota pasada"), rows("bdFechas").map { it[2] })
        // The repeating past row now holds its date one month later.
        assertEquals(stored(day(-1).apply { add(Calendar.MONTH, 1) }), rows("bdFechas").last()[1])

        // Taken before the call, so the next alarm must fall within a minute after now plus one
        // month, not at the row's date.
        val before = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }.timeInMillis
        NotificationReceiver().onReceive(app, alarmIntent(monthly, "Cuota", "Cada mes"))
        val next = alarms().single()
        assertTrue(next.triggerAtMs in before..before + 60_000)
        assertEquals("Cada mes", alarmIntent(next).getStringExtra("repetir"))
        // The next alarm keeps the row id as its request code.
        assertEquals(monthly, alarmIntent(next).getIntExtra("requestCode", 0))
    }

    @Test
    fun afterARestartPastRowsAreUpdatedAndEveryAlarmIsBookedAgain() {
        // A past one-off row, which the boot handling drops.
        insertEvent(day(-1), "Pasado", alarma = 1)
        val yearly = day(-1)
        insertEvent(yearly, "Aniversario", alarma = 0, repetir = "Cada año")
        val event = day(3)
        // Maps the alarma value to the lead time in milliseconds: 1 gives 0, 2 gives 15 minutes, 3
        // gives one hour and 4 gives 24 hours.
        val offsets = mapOf(1 to 0L, 2 to 15 * 60_000L, 3 to 60 * 60_000L, 4 to 24 * 60 * 60_000L)
        val ids = offsets.keys.associateWith { alarma ->
            insertEvent((event.clone() as Calendar).apply { add(Calendar.MINUTE, alarma) }, "Evento $alarma", alarma, "Nunca").toInt()
        }

        PowerOnReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))

        val nextYear = (yearly.clone() as Calendar).apply { add(Calendar.YEAR, 1) }
        assertEquals(listOf(stored(nextYear)) + ids.keys.map { stored((event.clone() as Calendar).apply { add(Calendar.MINUTE, it) }) },
            rows("bdFechas").map { it[1] })
        val booked = alarms().associateBy { alarmIntent(it).getIntExtra("requestCode", 0) }
        // Exactly one alarm per future row. The yearly row, with alarma 0, gets none.
        assertEquals(ids.values.toSet(), booked.keys)
        for ((alarma, offset) in offsets) {
            val alarm = booked.getValue(ids.getValue(alarma))
            // The row's date less its lead time. For alarma 4 that is event + 4 minutes - 24
            // hours.
            assertEquals(event.timeInMillis + alarma * 60_000L - offset, alarm.triggerAtMs)
            assertEquals("Nunca", alarmIntent(alarm).getStringExtra("repetir"))
        }
    }
}
