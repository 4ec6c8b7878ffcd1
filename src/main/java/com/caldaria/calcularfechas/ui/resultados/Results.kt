/*
 * Shows a live countdown from now to a stored target date, split into months, days, hours, minutes
 * and seconds. When the view is created, the target string is parsed, its epoch milliseconds go
 * into initialTime, and a CountDownTimer is started and held in the file-level contador. Each tick
 * recomputes every part from the milliseconds left and writes five TextViews, switching to the
 * singular word when a part equals 1. onCreateView sets the toolbar title first, and onDestroyView
 * cancels the timer and sets vieneDeSave to false.
 */
package com.caldaria.calcularfechas.ui.resultados

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.caldaria.calcularfechas.R
import com.caldaria.calcularfechas.ui.cuantofalta.initialTime
import com.caldaria.calcularfechas.ui.saveevents.vieneDeSave

import java.text.SimpleDateFormat
import java.util.Date

class Results : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        getActivity()!!
            .findViewById<Toolbar>(R.id.toolbar).setTitle(com.caldaria.calcularfechas.ui.cuantofalta.nombre)
        return inflater.inflate(R.layout.fragment_results_cuantofalta, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
//*****************************************Recibir fecha string*********************************
        //*****************************************Hallar milisegundos*********************************
        val sdf = SimpleDateFormat("dd/MM/yyyy|HH-mm")
        // The string must match the pattern above, for example "25/12/2030|18-30";
        // SimpleDateFormat.parse throws a ParseException when it does not.
        val date = sdf.parse(com.caldaria.calcularfechas.ui.cuantofalta.fechaGuardar)
        initialTime = date.time
        val currentDate= Date();
        // Milliseconds from now to the target; this is the length the timer counts down.
        val countDown=(initialTime-currentDate.time)

        // Stored in the file-level contador so onDestroyView can cancel it; ticks every 1000 ms.
        contador = object : CountDownTimer(countDown, 1000) {

            override fun onTick(millisUntilFinished: Long) {

//*****************************************Meses*********************************
                val mes: Double = (millisUntilFinished / 2628000000).toDouble()
                var month: Int = 0
                if (mes >= 1) {
                    month = mes.toInt()
                }
//*****************************************Dias*********************************
                val days = ((millisUntilFinished / 1000 / 86400) - (30.4167 * mes)).toInt()
//*****************************************Horas*********************************
                val diasPhoras = (((millisUntilFinished / 1000) / 86400)).toInt()
                // Hours left after the whole days are removed. With 40 days and 5 hours left this
                // gives 5.
                val hours = ((((millisUntilFinished / 1000) - (diasPhoras * 86400)) / 3600)).toInt()
//*****************************************minutos*********************************
                val diasPminutos = (((millisUntilFinished / 1000) / 86400).toInt())
                val horasPminutos = (((millisUntilFinished / 1000) - (diasPminutos * 86400)) / 3600).toInt()
                // Minutes left after whole days and hours are removed, using the day and hour
                // counts recomputed just above.
                val minutes = ((((millisUntilFinished / 1000) - ((diasPminutos * 86400) + (horasPminutos * 3600))) / 60)).toInt()
//*****************************************segundos*********************************
                val seconds = ((millisUntilFinished / 1000) % 60).toInt()
//*****************************************Visualizacion*********************************
                requireView().findViewById<TextView>(R.id.meses).text = String.format("$month Meses")
                requireView().findViewById<TextView>(R.id.dias).text = String.format("$days Días")
                requireView().findViewById<TextView>(R.id.horas).text = String.format("$hours Horas")
                requireView().findViewById<TextView>(R.id.minutos).text = String.format("$minutes Minutos")
                requireView().findViewById<TextView>(R.id.segundos).text = String.format("$seconds Segundos")
//*****************************************Terminaciones*********************************
                if (month==1){
                    requireView().findViewById<TextView>(R.id.meses).text = String.format("$month Mes")
                }
                if (days==1){
                    requireView().findViewById<TextView>(R.id.dias).text = String.format("$days Día")
                }
                if (hours==1){
                    requireView().findViewById<TextView>(R.id.horas).text = String.format("$hours Hora")
                }
                if (minutes==1){
                    requireView().findViewById<TextView>(R.id.minutos).text = String.format("$minutes Minuto")
                }
                if (seconds==1){
                    requireView().findViewById<TextView>(R.id.segundos).text = String.format("$seconds Segundo")
                }
            }

            override fun onFinish() {}

        }.start()
    }

    override fun onDestroyView() {
        // Stops further ticks once the view is gone; a new timer starts when the view is created
        // again.
        contador.cancel()
        // This runs on every view teardown, so the flag is false whenever the view is gone.
        vieneDeSave = false
        super.onDestroyView()
    }
}
