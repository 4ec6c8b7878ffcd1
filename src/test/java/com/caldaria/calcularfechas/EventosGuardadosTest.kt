/*
 * Opens the saved-events screen and checks both of its tabs: listing, cleanup of past rows on
 * opening, opening a row, and deletion. The helpers read a tab's rows as BtnEvento views and run
 * the long-press dialog on one. Rows are seeded straight into bdFechas and bdFechasCP, with alarms
 * booked for the future ones. Deleting goes by the row, not by its date: of two rows at the same
 * minute, only the chosen row and its alarm go. After each Eliminar, a new main activity is
 * started before the list is used again.
 */
package com.caldaria.calcularfechas

import android.os.Looper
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
import java.time.Duration

/** The rows of a tab's list, as BtnEvento. */
fun MainActivity.listed(list: Int): List<BtnEvento> =
    findViewById<LinearLayout>(list).let { l -> (0 until l.childCount).map { l.getChildAt(it) as BtnEvento } }

fun BtnEvento.title() = findViewById<TextView>(R.id.titulo).text.toString()

/** Long press on a row, which opens nothing else, then the dialog's item: 0 Editar, 1 Eliminar. */
fun BtnEvento.choose(item: Int) {
    // The destination is recorded first, so the check after the press shows that the long press
    // opened nothing by itself.
    val list = (context as MainActivity).destination()
    holdAndLift()
    assertEquals(list, (context as MainActivity).destination())
    // Clicks the chosen entry of the latest alert dialog's list.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
    // One second of looper time lets work posted by the choice, such as navigation, finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

@RunWith(RobolectricTestRunner::class)
class EventosGuardadosTest {
    @Test
    fun bothTabsListTheirRowsOpenThemAndDeleteThem() {
        val future = day(40)
        // alarma 1 gives the row a reminder, and the alarm booked below gives deletion something
        // to cancel.
        val futureId = insertEvent(future, "Viaje", alarma = 1).toInt()
        // Two months behind, the monthly row moves a month on and is still past.
        val monthly = day(-2, months = -2)
        // A one-off and a repeating row share the same past date.
        insertEvent(monthly, "Pasado")
        insertEvent(monthly, "Cuota", repetir = "Cada mes")
        val past = monthAgo()
        insertPast(past, "Boda")
        // The row id is the request code, as the app's alarms carry it.
        NotificationReceiver().scheduleNotification(app, future.timeInMillis, "Viaje", "El evento ha finalizado", futureId, "Nunca")

        val a = startMain()
        a.drawer(R.id.nav_eventos)
        assertEquals(R.id.nav_eventos, a.destination())
        // Opening the list removes past one-off rows and moves repeating ones a period on.
        val nextMonth = (monthly.clone() as java.util.Calendar).apply { add(java.util.Calendar.MONTH, 1) }
        // Only the future row and the moved "Cuota" remain, in insertion order, and "Pasado" is
        // gone.
        assertEquals(listOf(stored(future), stored(nextMonth)), rows("bdFechas").map { it[1] })
        val cf = a.listed(R.id.eventslayout)
        assertEquals(listOf("Viaje", "Cuota"), cf.map { it.title() })
        // 40 days ahead shows as one month.
        assertEquals("1", cf[0].findViewById<TextView>(R.id.leftTime).text)
        assertEquals("Mes", cf[0].findViewById<TextView>(R.id.leftTimeP).text)
        // Negative, since the moved date is still past. Long division truncates toward zero, so
        // about -33 days stays -33.
        val behind = (nextMonth.timeInMillis - System.currentTimeMillis()) / 86_400_000
        assertEquals(listOf("$behind", "Días"), listOf(R.id.leftTime, R.id.leftTimeP).map { cf[1].findViewById<TextView>(it).text.toString() })

        // A plain tap, unlike a long press, opens the countdown.
        cf[0].performClick(); idle()
        assertEquals(R.id.results, a.destination())
        assertEquals("Viaje", a.findViewById<Toolbar>(R.id.toolbar).title)
        a.onBackPressed(); idle()

        // Page 1 is the past-events tab.
        a.findViewById<ViewPager>(R.id.pager).currentItem = 1; idle()
        val cp = a.listed(R.id.eventslayoutCP)
        assertEquals(listOf("Boda"), cp.map { it.title() })
        cp[0].performClick(); idle()
        assertEquals(R.id.results2, a.destination())
        assertEquals("Boda", a.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("1 Meses", a.findViewById<TextView>(R.id.meses).text)
        a.onBackPressed(); idle()

        // Eliminar on "Viaje" removes its row and cancels its alarm.
        a.listed(R.id.eventslayout)[0].choose(1)
        assertEquals(listOf("Cuota"), rows("bdFechas").map { it[2] })
        assertTrue(alarms().isEmpty())
        // Eliminar recreates the activity: the list is opened again.
        val b = startMain()
        b.drawer(R.id.nav_eventos)
        b.findViewById<ViewPager>(R.id.pager).currentItem = 1; idle()
        b.listed(R.id.eventslayoutCP)[0].choose(1)
        // Eliminar on the past tab empties bdFechasCP.
        assertTrue(rows("bdFechasCP").isEmpty())
    }

    @Test
    fun deletingOneOfTwoRowsAtTheSameMinuteKeepsTheOther() {
        val event = day(5)
        val ids = listOf("Cita", "Cena").map { name ->
            insertEvent(event, name, alarma = 1).toInt().also {
                NotificationReceiver().scheduleNotification(app, event.timeInMillis, name, "El evento ha finalizado", it, "Nunca")
            }
        }
        // Two past rows on the same day.
        insertPast(day(-5, 0, 0), "Boda")
        insertPast(day(-5, 0, 0), "Bautizo")

        val a = startMain()
        a.drawer(R.id.nav_eventos)
        a.listed(R.id.eventslayout)[0].choose(1)
        assertEquals(listOf("Cena"), rows("bdFechas").map { it[2] })
        // The surviving alarm is the one whose request code is the kept row's id.
        assertEquals(listOf(ids[1]), alarms().map { alarmIntent(it).getIntExtra("requestCode", 0) })
        val b = startMain()
        b.drawer(R.id.nav_eventos)
        b.findViewById<ViewPager>(R.id.pager).currentItem = 1; idle()
        b.listed(R.id.eventslayoutCP)[0].choose(1)
        // Deletion on the past tab likewise keeps the other row of the same date.
        assertEquals(listOf("Bautizo"), rows("bdFechasCP").map { it[2] })
    }
}
