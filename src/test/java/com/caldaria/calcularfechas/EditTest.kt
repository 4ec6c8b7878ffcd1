package com.caldaria.calcularfechas

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditTest {
    @Test
    fun futureEventGetsItsNewNameDateAndReminder() {
        val id = insertEvent(day(10), "Viaje", alarma = 3).toInt()
        val a = startMain()
        a.drawer(R.id.nav_eventos)
        a.listed(R.id.eventslayout)[0].choose(0)
        assertEquals(R.id.editFragment, a.destination())
        assertEquals("Viaje", a.findViewById<EditText>(R.id.edit_name).text.toString())

        val moved = day(20, 8, 15)
        a.findViewById<EditText>(R.id.edit_name).apply { requestFocus(); setText("Viaje largo") }
        a.findViewById<EditText>(R.id.edit_fecha).performClick()
        pickDate(moved)
        pickTime(8, 15)
        a.findViewById<TextView>(R.id.edit_guardar).performClick()
        idle()

        assertEquals(listOf(id.toString(), stored(moved), "Viaje largo", "3", "Nunca"), rows("bdFechas").single())
        val alarm = alarms().single()
        assertEquals(moved.timeInMillis - 60 * 60 * 1000, alarm.triggerAtMs)
        assertEquals("Viaje largo", alarmIntent(alarm).getStringExtra("title"))
        assertEquals(R.id.edit_results, a.destination())
        assertEquals("Viaje largo", a.findViewById<Toolbar>(R.id.toolbar).title)
        // Back returns past the form.
        a.onBackPressed(); idle()
        assertEquals(R.id.nav_eventos, a.destination())
    }

    @Test
    fun pastEventGetsItsNewNameAndDate() {
        val id = insertPast(day(-40, 0, 0), "Boda").toInt()
        val a = startMain()
        a.drawer(R.id.nav_eventos)
        a.findViewById<ViewPager>(R.id.pager).currentItem = 1; idle()
        a.listed(R.id.eventslayoutCP)[0].choose(0)
        assertEquals("Boda", a.findViewById<EditText>(R.id.edit_name).text.toString())

        val (past, months) = monthAgo()
        a.findViewById<EditText>(R.id.edit_name).setText("Aniversario")
        a.findViewById<EditText>(R.id.edit_fecha).performClick()
        pickDate(past)
        a.findViewById<TextView>(R.id.edit_guardar).performClick()
        idle()

        assertEquals(listOf(id.toString(), stored(past), "Aniversario"), rows("bdFechasCP").single())
        assertEquals(R.id.results2, a.destination())
        assertEquals("Aniversario", a.findViewById<Toolbar>(R.id.toolbar).title)
        months?.let { assertEquals(it, a.findViewById<TextView>(R.id.meses).text) }
    }
}
