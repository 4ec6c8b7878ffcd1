package com.caldaria.calcularfechas

import android.os.Looper
import android.widget.EditText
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
import java.util.Calendar

/** A past date a month and three days back, and the months Results2 shows for it in the same year. */
fun monthAgo(): Pair<Calendar, String?> {
    val past = day(-3, 0, 0, months = -1)
    return past to if (past[Calendar.YEAR] == Calendar.getInstance()[Calendar.YEAR]) "1 Meses" else null
}

@RunWith(RobolectricTestRunner::class)
class HaceCuantoTest {
    @Test
    fun pastDateIsSavedAndTheElapsedTimeTicks() {
        val a = startMain()
        a.drawer(R.id.nav_hacecuanto)
        a.findViewById<TextView>(R.id.Submit).performClick()
        assertEquals("Ingresa el nombre del evento", ShadowToast.getTextOfLatestToast())

        val (past, months) = monthAgo()
        a.findViewById<EditText>(R.id.iNombre).setText("Boda")
        a.findViewById<EditText>(R.id.Fecha).performClick()
        pickDate(past)
        a.findViewById<TextView>(R.id.Submit).performClick()
        idle()

        assertEquals(listOf(stored(past), "Boda"), rows("bdFechasCP").single().drop(1))
        assertEquals(R.id.results2, a.destination())
        assertEquals("Boda", a.findViewById<Toolbar>(R.id.toolbar).title)
        months?.let { assertEquals(it, a.findViewById<TextView>(R.id.meses).text) }
        val seconds = a.findViewById<TextView>(R.id.segundos).text.toString()
        // Robolectric leaves the window's visibility GONE; a Chronometer ticks only while shown.
        a.window.decorView.dispatchWindowVisibilityChanged(android.view.View.VISIBLE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(seconds != a.findViewById<TextView>(R.id.segundos).text.toString())

        // The same date again: the snackbar's IR opens it.
        a.onBackPressed(); idle()
        a.findViewById<EditText>(R.id.iNombre).setText("Boda")
        a.findViewById<EditText>(R.id.Fecha).setText("otra vez")
        a.findViewById<TextView>(R.id.Submit).performClick()
        idle()
        assertEquals(1, rows("bdFechasCP").size)
        a.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        assertEquals(R.id.results2, a.destination())
    }
}
