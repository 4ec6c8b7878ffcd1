/*
 * Tests the "Hace cuánto" form and the elapsed-time screens. monthAgo gives a shared past date one
 * month and three days back. The first test checks the empty-name toast, the saved row, a ticking
 * elapsed time, and the duplicate snackbar whose action reopens the stored date. The second test
 * fixes the clock at an evening hour through atEightPm and checks the labels shown for past rows.
 * It then checks that hours, months and years on the elapsed screen count across a year boundary.
 */
package com.caldaria.calcularfechas

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** A past date a month and three days back: Results2 shows "1 Meses" for it. */
fun monthAgo(): Calendar = day(-3, 0, 0, months = -1)

@RunWith(RobolectricTestRunner::class)
class HaceCuantoTest {
    @Test
    fun pastDateIsSavedAndTheElapsedTimeTicks() {
        val a = startMain()
        a.drawer(R.id.nav_hacecuanto)
        // With no name, the toast shows before any date is picked.
        a.findViewById<TextView>(R.id.Submit).performClick()
        assertEquals("Ingresa el nombre del evento", ShadowToast.getTextOfLatestToast())

        val past = monthAgo()
        a.findViewById<EditText>(R.id.iNombre).setText("Boda")
        a.findViewById<EditText>(R.id.Fecha).performClick()
        pickDate(past)
        a.findViewById<TextView>(R.id.Submit).performClick()
        idle()

        // drop(1) skips the generated id.
        assertEquals(listOf(stored(past), "Boda"), rows("bdFechasCP").single().drop(1))
        assertEquals(R.id.results2, a.destination())
        assertEquals("Boda", a.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("1 Meses", a.findViewById<TextView>(R.id.meses).text)
        // Robolectric leaves the window's visibility GONE; a Chronometer ticks only while shown.
        a.window.decorView.dispatchWindowVisibilityChanged(android.view.View.VISIBLE)
        // Three seconds of looper time must change the seconds shown.
        val (before, after) = a.secondsBeforeAndAfter(3)
        assertTrue(before != after)

        // The same date again: the snackbar's IR opens it.
        a.onBackPressed(); idle()
        a.findViewById<EditText>(R.id.iNombre).setText("Boda")
        // The date field's text is overwritten, yet the submit still counts as the saved date: one
        // row remains and the snackbar offers it.
        a.findViewById<EditText>(R.id.Fecha).setText("otra vez")
        a.findViewById<TextView>(R.id.Submit).performClick()
        idle()
        assertEquals(1, rows("bdFechasCP").size)
        a.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        assertEquals(R.id.results2, a.destination())
    }

    @Test
    fun anEveningCountsTodaysHoursOnceAndMonthsRunOnAcrossANewYear() = atEightPm {
        // Yesterday at 00:00 shows in the list as "1" "Día".
        insertPast(day(-1, 0, 0), "Ayer")
        // A year back plus three days, so about 362 days, shows as "11" "Meses".
        val boda = day(3, 0, 0).apply { add(Calendar.YEAR, -1) }
        insertPast(boda, "Boda")
        val a = startMain()
        a.drawer(R.id.nav_eventos)
        a.findViewById<ViewPager>(R.id.pager).currentItem = 1; idle()
        val shown = a.listed(R.id.eventslayoutCP).map { row -> listOf(R.id.leftTime, R.id.leftTimeP).map { row.findViewById<TextView>(it).text } }
        assertEquals(listOf(listOf("1", "Día"), listOf("11", "Meses")), shown)

        // Hours are read before and after opening the screen, so a shown value counted in between
        // still lies in range.
        val hours = { (System.currentTimeMillis() - boda.timeInMillis) / 3_600_000 }
        val from = hours()
        a.listed(R.id.eventslayoutCP)[1].performClick(); idle()
        assertTrue(a.findViewById<TextView>(R.id.horas).text.toString().removeSuffix(" Horas").toLong() in from..hours())
        assertEquals("11 Meses", a.findViewById<TextView>(R.id.meses).text)
        // Just under a year counts as 0 years.
        assertEquals("0 Años", a.findViewById<TextView>(R.id.años).text)
    }
}
