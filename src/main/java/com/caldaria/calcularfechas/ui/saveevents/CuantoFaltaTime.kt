/*
 * Turns a saved event time, written as dd/MM/yyyy|HH-mm, into the time left until it, reduced to
 * its largest nonzero unit. Both methods parse the text in the default locale and time zone,
 * subtract the current time and split the gap the same way. getTimePreview returns that unit's
 * number and getTimePrefix returns its word from string resources, so callers pair the two
 * results.
 */
package com.caldaria.calcularfechas.ui.saveevents

import android.content.Context
import com.caldaria.calcularfechas.R
import java.text.SimpleDateFormat
import java.util.Date

object CuantoFaltaTime {

    fun getTimePreview(fecha: String): String {
        val sdf = SimpleDateFormat("dd/MM/yyyy|HH-mm")
        // El evento
        val cal1: Date = sdf.parse(fecha)
        // Fecha hoy
        val cal2 = Date()

        // Negative for a past event; months then stays 0 and the other units come out zero or
        // negative.
        val differenceMills = cal1.time - cal2.time

        // Meses completos (un mes = 2628000000 ms)
        val monthsFloat = (differenceMills / 2628000000L).toDouble()
        var  months = if (monthsFloat >= 1) monthsFloat.toInt() else 0
        // Example: a gap of 40 days, 5 hours and 3 minutes is 3474180000 ms, so months is 1 and
        // days is 40 - 30.4167 = 9.58, truncated to 9; hours then come to 5 and minutes to 3.
        val days = (((differenceMills / 1000 / 60 / 60 / 24) - (months * 30.4167))).toInt()
        val diasPhoras = (differenceMills / 1000 / 60 / 60 / 24).toInt()
        val hours = ((differenceMills / 1000 - (diasPhoras * 24 * 60 * 60)) / 60 / 60).toInt()
        val daysPM = (differenceMills / 1000 / 60 / 60 / 24).toInt()
        val hoursPM = ((differenceMills / 1000 - (daysPM * 24 * 60 * 60)) / 60 / 60).toInt()
        val minutes = ((differenceMills / 1000 - (daysPM * 24 * 60 * 60) - (hoursPM * 60 * 60)) / 60).toInt()
        val seconds = (differenceMills / 1000 % 60).toInt()

        var prefix: String

        // Takes the first nonzero unit in the order months, days, hours, minutes, seconds; the
        // example above yields 1.
        when{
            months != 0 -> prefix = months.toString()
            days != 0 -> prefix = days.toString()
            hours != 0 -> prefix = hours.toString()
            minutes != 0-> prefix = minutes.toString()
            seconds != 0-> prefix = seconds.toString()
            else -> prefix = seconds.toString()
        }
        return prefix
    }
    fun getTimePrefix(fecha: String, context: Context): String {
        val sdf = SimpleDateFormat("dd/MM/yyyy|HH-mm")

        // El evento
        val cal1: Date = sdf.parse(fecha)
        // Fecha hoy
        val cal2 = Date()

        val differenceMills = cal1.time - cal2.time

        // Meses completos (un mes = 2628000000 ms)
        val monthsFloat = (differenceMills / 2628000000L).toDouble()
        var  months = if (monthsFloat >= 1) monthsFloat.toInt() else 0
        val days = (((differenceMills / 1000 / 60 / 60 / 24) - (months * 30.4167))).toInt()
        val diasPhoras = (differenceMills / 1000 / 60 / 60 / 24).toInt()
        val hours = ((differenceMills / 1000 - (diasPhoras * 24 * 60 * 60)) / 60 / 60).toInt()
        val daysPM = (differenceMills / 1000 / 60 / 60 / 24).toInt()
        val hoursPM = ((differenceMills / 1000 - (daysPM * 24 * 60 * 60)) / 60 / 60).toInt()
        val minutes = ((differenceMills / 1000 - (daysPM * 24 * 60 * 60) - (hoursPM * 60 * 60)) / 60).toInt()
        val seconds = (differenceMills / 1000 % 60).toInt()

        var prefix: String

        // Uses the same order as getTimePreview, so the word matches the number it returns; a
        // value of 1 selects the singular resource, and anything reaching the last branch gets the
        // plural seconds word.
        when {
            months != 0 -> prefix = if (months == 1) context.resources.getString(R.string.mes) else context.resources.getString(R.string.meses)
            days != 0 -> prefix = if (days == 1) context.resources.getString(R.string.dia) else context.resources.getString(R.string.dias)
            hours != 0-> prefix = if (hours == 1) context.resources.getString(R.string.hora) else context.resources.getString(R.string.horas)
            minutes != 0-> prefix = if (minutes == 1) context.resources.getString(R.string.minuto) else context.resources.getString(R.string.minutos)
            else -> prefix = context.resources.getString(R.string.segundos)
        }
        return prefix
    }
}
