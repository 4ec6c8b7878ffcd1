package com.caldaria.calcularfechas

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The rows of a tab's list, as BtnEvento. */
fun MainActivity.listed(list: Int): List<BtnEvento> =
    findViewById<LinearLayout>(list).let { l -> (0 until l.childCount).map { l.getChildAt(it) as BtnEvento } }

fun BtnEvento.title() = findViewById<TextView>(R.id.titulo).text.toString()

/** Long press on a row, then the dialog's item: 0 Editar, 1 Eliminar. */
fun BtnEvento.choose(item: Int) {
    performLongClick()
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
    idle()
}

@RunWith(RobolectricTestRunner::class)
class EventosGuardadosTest {
    @Test
    fun bothTabsListTheirRowsOpenThemAndDeleteThem() {
        val future = day(40)
        val futureId = insertEvent(future, "Viaje", alarma = 1).toInt()
        insertEvent(day(-2, 9, 0), "Pasado")
        val monthly = day(-2)
        insertEvent(monthly, "Cuota", repetir = "Cada mes")
        val (past, months) = monthAgo()
        insertPast(past, "Boda")
        NotificationReceiver().scheduleNotification(app, future.timeInMillis, "Viaje", "El evento ha finalizado", futureId, "Nunca")

        val a = startMain()
        a.drawer(R.id.nav_eventos)
        assertEquals(R.id.nav_eventos, a.destination())
        // Opening the list removes past one-off rows and moves repeating ones a period on.
        val nextMonth = (monthly.clone() as java.util.Calendar).apply { add(java.util.Calendar.MONTH, 1) }
        assertEquals(listOf(stored(future), stored(nextMonth)), rows("bdFechas").map { it[1] })
        val cf = a.listed(R.id.eventslayout)
        assertEquals(listOf("Viaje", "Cuota"), cf.map { it.title() })
        assertEquals("1", cf[0].findViewById<TextView>(R.id.leftTime).text)
        assertEquals("Mes", cf[0].findViewById<TextView>(R.id.leftTimeP).text)

        cf[0].performClick(); idle()
        assertEquals(R.id.results, a.destination())
        assertEquals("Viaje", a.findViewById<Toolbar>(R.id.toolbar).title)
        a.onBackPressed(); idle()

        a.findViewById<ViewPager>(R.id.pager).currentItem = 1; idle()
        val cp = a.listed(R.id.eventslayoutCP)
        assertEquals(listOf("Boda"), cp.map { it.title() })
        cp[0].performClick(); idle()
        assertEquals(R.id.results2, a.destination())
        assertEquals("Boda", a.findViewById<Toolbar>(R.id.toolbar).title)
        months?.let { assertEquals(it, a.findViewById<TextView>(R.id.meses).text) }
        a.onBackPressed(); idle()

        a.listed(R.id.eventslayout)[0].choose(1)
        assertEquals(listOf("Cuota"), rows("bdFechas").map { it[2] })
        assertTrue(alarms().isEmpty())
        // Eliminar recreates the activity: the list is opened again.
        val b = startMain()
        b.drawer(R.id.nav_eventos)
        b.findViewById<ViewPager>(R.id.pager).currentItem = 1; idle()
        b.listed(R.id.eventslayoutCP)[0].choose(1)
        assertTrue(rows("bdFechasCP").isEmpty())
    }
}
