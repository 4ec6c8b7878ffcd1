/*
 * Shows how much time has passed since a past date as seconds, minutes, hours, days, months and
 * years, and keeps the display running. onViewCreated resets the file-level counters, seeds seghoy
 * from initialTimeC, derives the larger units from it, writes six TextViews, then starts the
 * Chronometer and calls crono. On each tick seghoy goes up by one and every unit is recomputed.
 * Years and months are not taken from the seconds; they come from comparing the file-level current
 * date (añoActual, mesActual, diaActual) with year2C, month2C and day2C.
 */
package com.caldaria.calcularfechas.ui.resultados2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.caldaria.calcularfechas.R
import com.caldaria.calcularfechas.ui.hacecuanto.day2C
import com.caldaria.calcularfechas.ui.hacecuanto.initialTimeC
import com.caldaria.calcularfechas.ui.hacecuanto.month2C
import com.caldaria.calcularfechas.ui.hacecuanto.nombreC
import com.caldaria.calcularfechas.ui.hacecuanto.year2C

import java.text.SimpleDateFormat
import java.util.Date

class Results2 : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        getActivity()!!
            .findViewById<Toolbar>(R.id.toolbar).setTitle(nombreC)
        return inflater.inflate(R.layout.fragment_results_hacecuanto, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The counters are file-level, so they still hold values from any earlier view and are
        // zeroed before being seeded.
        seghoy = 0
        minhoy = 0
        horashoy = 0
        diashoy = 0
        meseshoy = 0
        añoshoy = 0

        // These three reads take the current second, minute and 12-hour clock hour ("hh"), and
        // they are only written to the log below.
        val sdf = SimpleDateFormat("ss")
        val formatSegs = sdf.format(Date()).toInt()

        val sdf2 = SimpleDateFormat("mm")
        val formatMins = sdf2.format(Date()).toInt()

        val sdf3 = SimpleDateFormat("hh")
        val formatHrs = sdf3.format(Date()).toInt()
        Log.d("segundos", formatSegs.toString())
        Log.d("minutos", formatMins.toString())
        Log.d("horas", formatHrs.toString())
        // Starting value in seconds: initialTimeC is in ms and already runs up to now, time of day
        // included, so 1000000 ms gives 1000.
        seghoy = initialTimeC/1000

        Log.d("time", seghoy.toString())
//*****************************************Minutos****************************************
        minhoy = seghoy/60
//*****************************************Horas****************************************
        horashoy = (minhoy/60).toInt()
//*****************************************Dias****************************************
        diashoy = horashoy/24
//*****************************************Meses*********************************
        añoshoy =  añoActual - year2C
        // Whole years counted as months, plus the months since the start month; adjusted below for
        // the current day.
        meseshoy = añoshoy*12 + mesActual - month2C
        // For the same year or the year before, the month count is set directly. Example: start
        // month 10 of last year and current month 3 gives 12 - 10 + 3 = 5.
        if (añoActual == year2C){
            meseshoy =  mesActual -  month2C
        }else if (añoActual-1 == year2C){
            meseshoy =  12 - month2C+ mesActual
        }
        // Month*100+day orders dates within a year, e.g. 305 < 610; before the anniversary, one
        // year comes off.
        if (mesActual*100+ diaActual < month2C*100+ day2C) {
            añoshoy =  añoshoy-1
        }
        // A month is not complete until the start day is reached. For example, a start on the 20th
        // with today being the 5th drops one month.
        if (day2C> diaActual){
            meseshoy =  meseshoy-1
        }

        requireView().findViewById<TextView>(R.id.segundos).text =
            "${seghoy} Segs"
        requireView().findViewById<TextView>(R.id.minutos).text =
            "${minhoy} Mins"
        requireView().findViewById<TextView>(R.id.horas).text =
            "${horashoy} Horas"
        requireView().findViewById<TextView>(R.id.dias).text =
            "${diashoy} Días"
        requireView().findViewById<TextView>(R.id.meses).text =
            "${meseshoy} Meses"
        requireView().findViewById<TextView>(R.id.años).text =
            "${añoshoy} Años"
        // The Chronometer's ticks drive the listener that crono installs; without this start,
        // seghoy would never advance.
        requireView().findViewById<Chronometer>(R.id.chronometer).start()
        crono()


    }

    /**
     * Installs the per-tick update on the Chronometer. Each tick calls crono again, which sets a
     * fresh listener in place of the one that is running.
     */
    fun crono(){
        requireView().findViewById<Chronometer>(R.id.chronometer).setOnChronometerTickListener {
            // The count goes up by one second for each Chronometer tick rather than being re-read
            // from the clock.
            seghoy++

//*****************************************Minutos****************************************
            minhoy = seghoy/60
//*****************************************Horas****************************************
            horashoy = (minhoy/60).toInt()
//*****************************************Dias****************************************
            diashoy = horashoy/24
//*****************************************Meses*********************************
            añoshoy =  añoActual - year2C
            meseshoy = añoshoy*12 + mesActual - month2C
            if (añoActual == year2C){
                meseshoy =  mesActual -  month2C
            }else if (añoActual-1 == year2C){
                meseshoy =  12 - month2C+ mesActual
            }
            if (mesActual*100+ diaActual < month2C*100+ day2C) {
                añoshoy =  añoshoy-1
            }
            if (day2C> diaActual){
                meseshoy =  meseshoy-1
            }


            requireView().findViewById<TextView>(R.id.segundos).text =
                "${seghoy} Segs"
            requireView().findViewById<TextView>(R.id.minutos).text =
                "${minhoy} Mins"
            requireView().findViewById<TextView>(R.id.horas).text =
                "${horashoy} Horas"
            requireView().findViewById<TextView>(R.id.dias).text =
                "${diashoy} Días"
            requireView().findViewById<TextView>(R.id.meses).text =
                "${meseshoy} Meses"
            requireView().findViewById<TextView>(R.id.años).text =
                "${añoshoy} Años"
            crono()
        }
    }
}
