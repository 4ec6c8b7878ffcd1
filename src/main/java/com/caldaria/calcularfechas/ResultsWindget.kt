/*
 * Shows a live countdown in months, days, hours, minutes and seconds to the moment passed in the
 * "fecha" extra. onCreate reads that extra as epoch milliseconds and looks up the matching row's
 * title for the toolbar. It then starts a one-second CountDownTimer held in the top-level contador
 * so that onDestroy can cancel it. Each tick recomputes every unit from the remaining milliseconds
 * and rewrites the five labels, switching to singular wording when a value is exactly 1.
 */
package com.caldaria.calcularfechas

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Starts as a zero-length timer that does nothing, so onDestroy has a timer to cancel; being
 * top-level, it is shared by all instances of the activity and each onCreate replaces it.
 */
var contador: CountDownTimer = object : CountDownTimer(0, 1000) {
    override fun onFinish() {}

    override fun onTick(millisUntilFinished: Long) {}
}

class ResultsWindget : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_bar_widget)
        var toolbar = findViewById<Toolbar>(R.id.toolbarW)

        // A missing extra throws at !!, and text that is not a number throws NumberFormatException
        // on toLong.
        var fecha = intent.getStringExtra("fecha")!!
        val valor = fecha.toLong()

        val helper = DatabaseOperations(applicationContext)
        val bd = helper.readableDatabase

        // The extra is epoch milliseconds; the table stores "dd/MM/yyyy|HH-mm" text.
        val rs = bd.rawQuery("SELECT titulo FROM bdFechas WHERE fecha = ?", arrayOf(SimpleDateFormat("dd/MM/yyyy|HH-mm").format(valor)))
        rs.moveToFirst()

        // When no row has this date the cursor is empty, getString throws, and the fallback title
        // is used.
        try {
            toolbar.title = rs.getString(0)

        }catch (e: Exception){
            toolbar.title = "Calcular Fechas"
        }
        rs.close()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)



        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        // Back starts MainActivity as a new activity instead of finishing this one.
        toolbar.setNavigationOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }


        val presentDate = Date()
        // A date already past gives a non-positive duration; CountDownTimer then goes straight to
        // onFinish, which does nothing, so the labels are never filled.
        val diff = valor - presentDate.time

        contador = object : CountDownTimer(diff, 1000){

            override fun onTick(millisUntilFinished: Long) {
                // A month is counted as 2,628,000,000 ms, that is 365/12 = 30.4167 days, and dias
                // subtracts that many days per month. Example: 3,000,000,000 ms gives mes 1, 34
                // whole days minus 30.4167 = 3 days, then 17 hours, 20 minutes and 0 seconds.
                var mes: Double = (millisUntilFinished / 2628000000).toDouble()
                var meses: Int = 0
                if (mes >= 1){
                    meses = mes.toInt()
                }
                var dias: Int =(((millisUntilFinished / 1000) / 86400)-(30.4167 * mes)).toInt()
                // horas and hoursPM compute the same hours-within-the-day value in two ways.
                var horas: Int = ((((millisUntilFinished / 1000)-((millisUntilFinished / 1000) / 86400).toInt()*86400) / 3600).toInt())
                val daysPM = ((millisUntilFinished / 1000) / 86400).toInt()
                val hoursPM = (((millisUntilFinished / 1000) - daysPM * 60 * 60 * 24) / 3600).toInt()
                val minutos = (((millisUntilFinished / 1000) - daysPM * 60 * 60 * 24 - hoursPM * 60 * 60) / 60).toInt()
                // Seconds come from a modulo, while minutes subtract the whole days and hours
                // first.
                val segundos = ((millisUntilFinished / 1000) % 60).toInt()

                // The views are looked up again on every tick.
                var mesesT : TextView = findViewById<TextView>(R.id.meses)
                mesesT.text = "$meses Meses"

                var diasT : TextView = findViewById<TextView>(R.id.dias)
                diasT.text = "$dias Días"

                var horasT : TextView = findViewById<TextView>(R.id.horas)
                horasT.text = "$horas Horas"

                var minutosT : TextView = findViewById<TextView>(R.id.minutos)
                minutosT.text = "$minutos Minutos"

                var segundosT : TextView = findViewById<TextView>(R.id.segundos)
                segundosT.text = "$segundos Segundos"

                if (meses == 1){
                    mesesT.text = "$meses Mes"
                }

                if (dias == 1){
                    diasT.text = "$dias Día"
                }
                if (horas == 1){
                    horasT.text = "$horas Hora"
                }

                if (minutos == 1){
                    minutosT.text = "$minutos Minuto"
                }

                if (segundos == 1){
                    segundosT.text = "$segundos Segundo"
                }
            }

            override fun onFinish() {
            }

        }.start()

    }

    override fun onDestroy() {
        // The ticks call findViewById on this activity, so they stop with it.
        contador.cancel()
        super.onDestroy()
    }
}
