/*
 * Covers editing through the saved-events list, where a long press on a row and item 0 of the
 * dialog open the edit form. For a future event, the test checks that the row keeps its id while
 * its name and date change, that the reminder is rebooked from the new date, and that Back skips
 * the form. Choosing no reminder must store 0 and leave no alarm booked. A past event is edited in
 * bdFechasCP and opens the elapsed-time screen. Rows and alarms are seeded directly, and the main
 * activity is started afterwards.
 */
package com.caldaria.calcularfechas

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditTest {
    @Test
    fun futureEventGetsItsNewNameDateAndReminder() {
        // alarma 3 is the reminder that the later assertion places one hour before the event.
        val id = insertEvent(day(10), "Viaje", alarma = 3).toInt()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller.get().also { idle() }
        a.drawer(R.id.nav_eventos)
        // The first row of the future tab, with 0 choosing Editar.
        a.listed(R.id.eventslayout)[0].choose(0)
        assertEquals(R.id.editFragment, a.destination())
        assertEquals("Viaje", a.findViewById<EditText>(R.id.edit_name).text.toString())

        val moved = day(20, 8, 15)
        // Focus is requested before typing, as a user's tap on the field gives it.
        a.findViewById<EditText>(R.id.edit_name).apply { requestFocus(); setText("Viaje largo") }
        a.findViewById<EditText>(R.id.edit_fecha).performClick()
        pickDate(moved)
        pickTime(8, 15)
        a.findViewById<TextView>(R.id.edit_guardar).performClick()
        idle()

        // The same id shows the row was updated in place, and the reminder choice stays "3".
        assertEquals(listOf(id.toString(), stored(moved), "Viaje largo", "3", "Nunca"), rows("bdFechas").single())
        val alarm = alarms().single()
        // Only one alarm remains, timed from the new date less one hour.
        assertEquals(moved.timeInMillis - 60 * 60 * 1000, alarm.triggerAtMs)
        assertEquals("Viaje largo", alarmIntent(alarm).getStringExtra("title"))
        assertEquals(R.id.edit_results, a.destination())
        assertEquals("Viaje largo", a.findViewById<Toolbar>(R.id.toolbar).title)
        // The countdown goes on ticking after the app is left and opened again.
        controller.pause().resume()
        val (before, after) = a.secondsBeforeAndAfter()
        assertNotEquals(before, after)
        // Back returns past the form.
        a.onBackPressed(); idle()
        assertEquals(R.id.nav_eventos, a.destination())
    }

    @Test
    fun choosingNoReminderCancelsTheBookedOne() {
        val event = day(10)
        val id = insertEvent(event, "Viaje", alarma = 3).toInt()
        // Books the alarm the app would have for this row: one hour early, with the row id as
        // request code. Editing then has an alarm to cancel.
        NotificationReceiver().scheduleNotification(app, event.timeInMillis - 3_600_000, "Viaje", "Comienza en 1 hora!", id, "Nunca")
        val a = startMain()
        a.drawer(R.id.nav_eventos)
        a.listed(R.id.eventslayout)[0].choose(0)
        // Spinner position 0 is stored as alarma "0".
        a.findViewById<Spinner>(R.id.edit_noti).setSelection(0)
        a.findViewById<TextView>(R.id.edit_guardar).performClick()
        idle()
        assertEquals("0", rows("bdFechas").single()[3])
        // Cancelling matched the alarm booked above, since none remains.
        assertTrue(alarms().isEmpty())
        // Back through the form clears the flag that the countdown screen sets.
        a.onBackPressed(); idle()
    }

    @Test
    fun pastEventGetsItsNewNameAndDate() {
        // A past row 40 days back at 00:00.
        val id = insertPast(day(-40, 0, 0), "Boda").toInt()
        val a = startMain()
        a.drawer(R.id.nav_eventos)
        // Page 1 of the pager is the past-events tab.
        a.findViewById<ViewPager>(R.id.pager).currentItem = 1; idle()
        a.listed(R.id.eventslayoutCP)[0].choose(0)
        assertEquals("Boda", a.findViewById<EditText>(R.id.edit_name).text.toString())

        val past = monthAgo()
        a.findViewById<EditText>(R.id.edit_name).setText("Aniversario")
        a.findViewById<EditText>(R.id.edit_fecha).performClick()
        // No time dialog follows for a past event. The saved row ends up with the 00:00 time that
        // monthAgo gives.
        pickDate(past)
        a.findViewById<TextView>(R.id.edit_guardar).performClick()
        idle()

        assertEquals(listOf(id.toString(), stored(past), "Aniversario"), rows("bdFechasCP").single())
        assertEquals(R.id.results2, a.destination())
        assertEquals("Aniversario", a.findViewById<Toolbar>(R.id.toolbar).title)
        // The past-event screen writes "Meses" even for one month.
        assertEquals("1 Meses", a.findViewById<TextView>(R.id.meses).text)
    }
}
