/*
 * Exercises the "Cuánto falta" form end to end. A valid submit stores a bdFechas row, books one
 * reminder alarm and opens the live countdown. The countdown survives the activity being stopped
 * and restarted. An empty name and a date already stored each stop the save. Each test starts the
 * main activity fresh, picks a date and a time in the dialogs opened by the Fecha field, then
 * submits through a shared helper.
 */
package com.caldaria.calcularfechas

import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CuantoFaltaTest {
    /**
     * The idle lets the navigation and database work triggered by the click finish before
     * assertions.
     */
    private fun submit(a: MainActivity, name: String) {
        a.findViewById<EditText>(R.id.iNombre).setText(name)
        a.findViewById<TextView>(R.id.Submit).performClick()
        idle()
    }

    @Test
    fun submitSavesTheEventBooksTheReminderAndCountsDown() {
        val a = startMain()
        val event = day(40)
        a.findViewById<EditText>(R.id.Fecha).performClick()
        pickDate(event)
        pickTime(10, 30)
        a.findViewById<Spinner>(R.id.notificacion).setSelection(2) // 15 minutos antes
        submit(a, "Viaje")

        val row = rows("bdFechas").single()
        // drop(1) skips the generated id. The reminder is stored as the spinner position, "2".
        assertEquals(listOf(stored(event), "Viaje", "2", "Nunca"), row.drop(1))
        val alarm = alarms().single()
        // The trigger time is the event time minus 15 minutes in milliseconds.
        assertEquals(event.timeInMillis - 15 * 60 * 1000, alarm.triggerAtMs)
        assertEquals("Comienza en 15 minutos!", alarmIntent(alarm).getStringExtra("text"))
        assertEquals("Nunca", alarmIntent(alarm).getStringExtra("repetir"))

        assertEquals(R.id.results, a.destination())
        // One second of looper time lets the countdown's first update run before the labels are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Viaje", a.findViewById<Toolbar>(R.id.toolbar).title)
        // 40 days ahead is one month of about 30.4167 days, and the rest shows as days.
        assertEquals("1 Mes", a.findViewById<TextView>(R.id.meses).text)
        val wholeDays = (event.timeInMillis - System.currentTimeMillis()) / 86_400_000
        // The remainder is truncated, so 39 whole days shows as (39 - 30.4167).toInt() = "8 Días".
        assertEquals("${(wholeDays - 30.4167).toInt()} Días", a.findViewById<TextView>(R.id.dias).text)
    }

    @Test
    fun theCountdownComesBackAfterLeavingAndReturningToTheApp() {
        // A controller is kept so that the test can drive the lifecycle afterwards.
        val controller = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller.get().also { idle() }
        a.findViewById<EditText>(R.id.Fecha).performClick()
        pickDate(day(40))
        pickTime(10, 30)
        submit(a, "Viaje")
        // A full leave and return: the activity is stopped and restarted, not recreated.
        controller.pause().stop().restart().start().resume()
        idle()
        val back = controller.get()
        assertEquals(R.id.results, back.destination())
        assertEquals("Viaje", back.findViewById<Toolbar>(R.id.toolbar).title)
        // A brief leave, a pause and a resume, keeps the countdown ticking.
        controller.pause().resume()
        val (before, after) = back.secondsBeforeAndAfter()
        assertTrue(before != after)
    }

    @Test
    fun emptyNameToastsAndTheSameMinuteOffersItsCountdown() {
        val a = startMain()
        submit(a, "")
        assertEquals("Ingresa el nombre del evento", ShadowToast.getTextOfLatestToast())
        // The empty name leaves the table untouched.
        assertTrue(rows("bdFechas").isEmpty())

        val event = day(3, 18, 0)
        // The existing row is at the minute that is about to be picked, which triggers the
        // duplicate snackbar.
        insertEvent(event, "Cena")
        a.findViewById<EditText>(R.id.Fecha).performClick()
        pickDate(event)
        pickTime(18, 0)
        submit(a, "Otra cena")
        // Still one row, so the second event was not saved.
        assertEquals(1, rows("bdFechas").size)
        val snackbar = a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("Ese evento ya está registrado", snackbar.text.toString())
        a.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        assertEquals(R.id.results, a.destination())
        // The snackbar action opens the stored event, so the title is "Cena", not the name just
        // typed.
        assertEquals("Cena", a.findViewById<Toolbar>(R.id.toolbar).title)
    }
}
