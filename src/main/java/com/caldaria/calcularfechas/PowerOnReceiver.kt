/*
 * Re-arms the alarm of every stored event when this broadcast arrives. onReceive first calls
 * actualizar to delete past one-off rows and roll past repeating rows forward. It then reads every
 * remaining row and books one alarm per row through scheduleNotification, timed by the alarm kind
 * in column 3. Each alarm targets NotificationReceiver with the extras it reads and is keyed by
 * the row's _id, so a row holds at most one pending alarm.
 */
package com.caldaria.calcularfechas

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

class PowerOnReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Must run before the scan; otherwise past rows would be booked with past times and fire
        // immediately.
        actualizar(context)
        val helper = DatabaseOperations(context)
        val bd = helper.readableDatabase

        val rs = bd.rawQuery("SELECT * FROM bdFechas", null)
        while (rs.moveToNext()) {
            val evento = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(rs.getString(1))
            val millis = evento.time
            val idNoti = rs.getInt(0)
            val tituloNoti = rs.getString(2)
            val alarma = rs.getInt(3)
            val repetir = rs.getString(4)

            // Alarm kinds: 1 rings at the event time, 2 at 900,000 ms before, 3 at 3,600,000 ms
            // before and 4 at 86,400,000 ms before; any other value books nothing. Example: an
            // event at 10-00 with kind 3 rings at 09-00.
            when(alarma){
                1 -> scheduleNotification(context, millis, tituloNoti, "El evento ha finalizado", idNoti, repetir)
                2 -> {
                    val faltan15Min = millis - (60 * 15 * 1000)
                    scheduleNotification(context, faltan15Min, tituloNoti, "Comienza en 15 minutos!", idNoti, repetir)
                }
                3 -> {
                    val falta1Hora = millis - (60 * 60 * 1000)
                    scheduleNotification(context, falta1Hora, tituloNoti, "Comienza en 1 hora!", idNoti, repetir)
                }
                4 -> {
                    // The Int product 86,400,000 stays below Int.MAX_VALUE and widens to Long in
                    // the subtraction.
                    val falta1Dia = millis - (24 * 60 * 60 * 1000)
                    scheduleNotification(context, falta1Dia, tituloNoti, "Falta 1 día!", idNoti, repetir)
                }
            }
        }
        rs.close()
    }

    /**
     * "repetir" carries the row's repeat text, which NotificationReceiver reads with getStringExtra.
     */
    fun scheduleNotification(context: Context, time: Long, title: String?, text: String?, requestCode: Int, repetir: String) {
        val intent = Intent(context, NotificationReceiver::class.java).apply {
            putExtra("title", title)
            putExtra("text", text)
            putExtra("requestCode", requestCode)
            putExtra("repetir", repetir)
        }

        // The row's _id is the request code, as in NotificationReceiver, so an alarm booked there
        // and one booked here for the same row overwrite each other.
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
    }

    /**
     * A malformed fecha makes parse throw ParseException, which leaves onReceive because nothing
     * here catches it.
     */
    @Throws(ParseException::class)
    fun actualizar(context: Context) {
        var helper = DatabaseOperations(context)
        var bd = helper.readableDatabase

        val rs = bd.rawQuery("SELECT * FROM bdFechas", null)
        while (rs.moveToNext()) {
            val event = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(rs.getString(1))
            val milis = event.time
            val timeActual = Calendar.getInstance().time

            if (timeActual.time >= milis) {
                // Matches on _id, so a row sharing this date string stays.
                if (rs.getString(4).equals("Nunca")) {
                    bd.delete("bdFechas", "_id=?", arrayOf(rs.getString(0)))
                } else {
                    val helperW = DatabaseOperations(context)
                    val bdW = helperW.writableDatabase
                    val parametros = arrayOf(rs.getInt(0).toString() + "")

                    var stringEventN = ""
                    var valores = ContentValues()
                    var eventoN = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(rs.getString(1))
                    // Counts from the stored date, whereas NotificationReceiver counts the next
                    // alarm from the current time.
                    var calendar = Calendar.getInstance().apply { time = eventoN }

                    if (rs.getString(4).equals("Cada mes")) {
                        calendar.add(Calendar.MONTH, 1)
                        stringEventN = SimpleDateFormat("dd/MM/yyyy|HH-mm").format(calendar.time)
                    } else if (rs.getString(4).equals("Cada año")) {
                        calendar.add(Calendar.YEAR, 1)
                        stringEventN = SimpleDateFormat("dd/MM/yyyy|HH-mm").format(calendar.time)
                    }

                    valores.put("titulo", rs.getString(2))
                    valores.put("fecha", stringEventN)
                    valores.put("repetir", rs.getString(4))
                    bdW.update("bdFechas", valores, "_id=?", parametros)
                    bdW.close()
                }
            }
        }
        rs.close()
    }
}
