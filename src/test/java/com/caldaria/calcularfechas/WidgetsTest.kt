/*
 * Exercises the home-screen widgets through Robolectric's AppWidgetManager shadow. Each test
 * creates a widget instance, runs its configuration activity with that widget id, and reads back
 * the views the provider set. left() repeats the widgets' month, day and hour arithmetic, so
 * expected texts follow from the event time. The last test taps a widget, follows the activity it
 * starts, and checks that the live countdown ticks while open and stops once destroyed.
 */
package com.caldaria.calcularfechas

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import me.talrezo.colorpickerdialog.dialogs.ColorPickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * The manager is fetched again on each use.
     */
    private val manager get() = AppWidgetManager.getInstance(app)

    /**
     * The widget id goes in the extra that the configuration activity reads.
     */
    private inline fun <reified A : Activity> configure(id: Int): A =
        Robolectric.buildActivity(A::class.java, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()

    /** Months, days and hours to the event, counted as the widgets count them. */
    private fun left(millis: Long): List<String> {
        val diff = millis - System.currentTimeMillis()
        // 2628000000 ms is 30.4167 days. For 40.5 days ahead, months is 1, days is (40 -
        // 30.4167).toLong() = 9, and hours is the 12 left over from the last day.
        return listOf(diff / 2628000000L, (diff / 86_400_000 - 30.4167 * (diff / 2628000000L)).toLong(), diff % 86_400_000 / 3_600_000).map { it.toString() }
    }

    @Test
    fun countdownWidgetShowsASavedEventInThePickedColour() {
        // Registers a widget instance for the provider and returns its id.
        val id = shadowOf(manager).createWidget(Widget::class.java, R.layout.widget)
        val event = day(40, 23, 59)
        insertEvent(event, "Viaje")
        val w = configure<WidgetConfigureActivity>(id)
        // The first child is the row for the saved event, and choosing it shows the second
        // configuration panel.
        w.findViewById<LinearLayout>(R.id.config_layout).getChildAt(0).performClick()
        assertEquals(View.VISIBLE, w.findViewById<View>(R.id.include_wid_config2).visibility)

        w.findViewById<View>(R.id.btnElegirLetra).performClick(); idle()
        val picker = w.supportFragmentManager.findFragmentByTag("Elige el color del fondo") as ColorPickerDialog
        val red = 0xFFF44336.toInt()
        // The swatch is found by its tag, the colour value itself.
        picker.dialog!!.window!!.decorView.findViewWithTag<View>(red).performClick(); idle()
        w.findViewById<View>(R.id.btnAceptar).performClick(); idle()

        assertEquals(Activity.RESULT_OK, shadowOf(w).resultCode)
        // The result returns the same widget id, as the host expects.
        assertEquals(id, shadowOf(w).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        // The views the provider last set for this widget.
        val view = shadowOf(manager).getViewFor(id)
        val shown = listOf(R.id.mesesN, R.id.diasN, R.id.horasN).map { view.findViewById<TextView>(it) }
        assertEquals(left(event.timeInMillis), shown.map { it.text.toString() })
        shown.forEach { assertEquals(red, it.currentTextColor) }
        assertEquals("Mes", view.findViewById<TextView>(R.id.mesesL).text)
    }

    @Test
    fun titledWidgetShowsANewDateWithItsNameAndNoDivider() {
        val id = shadowOf(manager).createWidget(WidgetTitulo::class.java, R.layout.widget_titulo)
        val t = configure<WidgetTituloConfigureActivity>(id)
        t.findViewById<View>(R.id.fabT).performClick()
        pickDate(day(40))
        // After the date, a dialog asks for the title.
        val name = ShadowAlertDialog.getLatestAlertDialog()
        name.findViewById<EditText>(R.id.categoryEditText).setText("Cumpleaños")
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // Switching the divider off leaves it INVISIBLE in the widget.
        t.findViewById<Switch>(R.id.switchDivider).isChecked = false
        t.findViewById<View>(R.id.btnAceptar).performClick(); idle()

        assertEquals(Activity.RESULT_OK, shadowOf(t).resultCode)
        val view = shadowOf(manager).getViewFor(id)
        assertEquals("Cumpleaños", view.findViewById<TextView>(R.id.txtTitulo).text)
        // The stored title preference holds the event time in milliseconds as text.
        assertEquals(left(loadTitlePref(app, id).toLong()), listOf(R.id.mesesT, R.id.diasT, R.id.horasT).map { view.findViewById<TextView>(it).text.toString() })
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.divisor).visibility)
    }

    @Test
    fun tappingAWidgetOpensItsLiveCountdown() {
        val id = shadowOf(manager).createWidget(Widget::class.java, R.layout.widget)
        val event = day(40, 23, 59)
        insertEvent(event, "Viaje")
        // Stores the event time for this widget, as configuration would, before onUpdate builds
        // its views.
        saveTitlePref1(app, id, event.timeInMillis.toString())
        Widget().onUpdate(app, manager, intArrayOf(id))
        // The click runs the pending intent set on the widget's layout.
        shadowOf(manager).getViewFor(id).findViewById<View>(R.id.layout_N).performClick()

        val started = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(ResultsWindget::class.java.name, started.component!!.className)
        // Built from the started intent, so its extras reach the activity.
        val rc = Robolectric.buildActivity(ResultsWindget::class.java, started).setup()
        val r = rc.get()
        assertEquals("Viaje", r.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarW).title)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("1 Mes", r.findViewById<TextView>(R.id.meses).text)
        val (before, after) = r.secondsBeforeAndAfter()
        assertNotEquals(before, after)
        // Closed, it stops counting.
        rc.pause().stop().destroy()
        // Once destroyed, the seconds no longer change.
        val (last, later) = r.secondsBeforeAndAfter()
        assertEquals(last, later)
    }
}
