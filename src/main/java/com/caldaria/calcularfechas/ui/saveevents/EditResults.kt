/*
 * Shows a live countdown to the saved event held in the shared fechaGuardar text, refreshing the
 * month, day, hour, minute and second fields each second. onCreate raises the shared vieneDeditR
 * flag and onCreateView titles the activity toolbar with nombre. onViewCreated parses the date,
 * stores its epoch milliseconds in initialTime and starts a CountDownTimer kept in contador.
 * onDestroyView cancels that timer so the ticks end once the view is gone.
 */
package com.caldaria.calcularfechas.ui.saveevents

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.caldaria.calcularfechas.R
import com.caldaria.calcularfechas.ui.cuantofalta.fechaGuardar
import com.caldaria.calcularfechas.ui.cuantofalta.initialTime
import com.caldaria.calcularfechas.ui.cuantofalta.nombre
import java.text.SimpleDateFormat
import java.util.Date

class EditResults : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vieneDeditR = true
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Requires the fragment to be attached to an activity whose layout contains R.id.toolbar,
        // and throws otherwise.
        val toolbar: Toolbar = activity!!.findViewById(R.id.toolbar)
        toolbar.title = nombre
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_results_cuantofalta, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pattern must match the format the event was saved in; parse throws ParseException on
        // text that does not match.
        val sdf = SimpleDateFormat("dd/MM/yyyy|HH-mm")

        // El evento
        val cal1: Date = sdf.parse(fechaGuardar)
        initialTime = cal1.time
        // Fecha hoy
        val cal2 = Date()

        val differenceMills = initialTime - cal2.time
        // The timer is kept in contador so onDestroyView can cancel it. A zero or negative duration
        // makes CountDownTimer call onFinish at once, with no ticks.
        contador = object : CountDownTimer(differenceMills, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                // Meses completos (un mes = 2628000000 ms)
                val monthsFloat = (millisUntilFinished / 2628000000L).toDouble()
                var months = if (monthsFloat >= 1) monthsFloat.toInt() else 0
                val days = (((millisUntilFinished / 1000 / 60 / 60 / 24) - (monthsFloat * 30.4167))).toInt();
                val diasPhoras = (millisUntilFinished / 1000 / 60 / 60 / 24).toInt()
                val hours = ((millisUntilFinished / 1000 - (diasPhoras * 24 * 60 * 60)) / 60 / 60).toInt()
                val daysPM = (millisUntilFinished / 1000 / 60 / 60 / 24).toInt()
                val hoursPM = ((millisUntilFinished / 1000 - (daysPM * 24 * 60 * 60)) / 60 / 60).toInt()
                val minutes = ((millisUntilFinished / 1000 - (daysPM * 24 * 60 * 60) - (hoursPM * 60 * 60)) / 60).toInt()
                val seconds = (millisUntilFinished / 1000 % 60).toInt()

                // Each field first gets its plural label, and the checks below overwrite it with
                // the singular label when the value is 1, so one tick writes a field at most
                // twice.
                requireView().findViewById<TextView>(R.id.meses).text = String.format("$months Meses")
                requireView().findViewById<TextView>(R.id.dias).text = String.format("$days Días")
                requireView().findViewById<TextView>(R.id.horas).text = String.format("$hours Horas")
                requireView().findViewById<TextView>(R.id.minutos).text = String.format("$minutes Minutos")
                requireView().findViewById<TextView>(R.id.segundos).text = String.format("$seconds Segundos")

                if (months == 1)
                    requireView().findViewById<TextView>(R.id.meses).text = String.format("$months Mes")
                if (days == 1)
                    requireView().findViewById<TextView>(R.id.dias).text = String.format("$days Día")
                if (hours == 1)
                    requireView().findViewById<TextView>(R.id.horas).text = String.format("$hours Hora")
                if (minutes == 1)
                    requireView().findViewById<TextView>(R.id.minutos).text = String.format("$minutes Minuto")
                if (seconds == 1)
                    requireView().findViewById<TextView>(R.id.segundos).text = String.format("$seconds Segundo")

            }
            override fun onFinish() {
            }
        }.start()
    }
    override fun onDestroyView() {
        // The timer is cancelled before the view is torn down because onTick calls requireView(),
        // which throws once the fragment no longer has a view.
        contador.cancel()
        super.onDestroyView()
    }
}
