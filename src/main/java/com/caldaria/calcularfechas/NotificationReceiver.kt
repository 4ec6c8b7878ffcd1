/*
 * Posts the notification an alarm carries and keeps the bdFechas table current after each alarm.
 * onReceive shows the title and text extras under the id in requestCode. For any repeat value
 * other than "Nunca" it books the next alarm for the same row through scheduleNotification, and it
 * always ends by calling actualizar. actualizar walks every row, deleting past one-off events and
 * pushing past repeating ones forward one month or year. Rows are read by column position: 0 is
 * _id, 1 the "dd/MM/yyyy|HH-mm" date text, 2 the title and 4 the repeat text.
 */
package com.caldaria.calcularfechas

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.text.SimpleDateFormat
import java.util.Calendar

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // On Android 8 and later the notification is only shown if a channel with the id
        // "NOTIFICACION" exists.
        val builder = NotificationCompat.Builder(context, "NOTIFICACION")
            .setSmallIcon(R.drawable.ic_menu_calendar)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("text"))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(false)

        val notificationManager = NotificationManagerCompat.from(context)
        // The row id doubles as the notification id, so a later alarm for the same row replaces
        // this notification instead of adding another; 999 is used when the extra is absent.
        notificationManager.notify(intent.getIntExtra("requestCode", 999), builder.build())

        // Only a "Nunca" event books no further alarm.
        if (!intent.getStringExtra("repetir").equals("Nunca")) {
            // Any exception here, for example an empty cursor when no row has this id, silently
            // drops the rescheduling; actualizar below still runs.
            try {
                val id = intent.getIntExtra("requestCode", 999)
                val helperReadable = DatabaseOperations(context)
                val bdReadable = helperReadable.readableDatabase
                val rs = bdReadable.rawQuery("SELECT * FROM bdFechas WHERE _id=" + id, null)
                rs.moveToFirst()

                val eventFinal = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(rs.getString(1))
                val calendar = Calendar.getInstance()

                // The next alarm is counted from the current time, not from the stored date: a
                // monthly event firing now is booked one calendar month from now.
                if (rs.getString(4).equals("Cada mes")) {
                    calendar.add(Calendar.MONTH, 1)
                } else if (rs.getString(4).equals("Cada año")) {
                    calendar.add(Calendar.YEAR, 1)
                }

                val delayFinal = calendar.time.time
                val nombreNoti = intent.getStringExtra("title")

                // The text extra is passed on unchanged, so the repeat alarm shows the same
                // wording as the one that just fired.
                scheduleNotification(
                    context,
                    delayFinal,
                    nombreNoti,
                    intent.getStringExtra("text"),
                    rs.getInt(0),
                    intent.getStringExtra("repetir") + "",
                )
                rs.close()
                bdReadable.close()
            } catch (e: Exception) {}
        }
        // Runs whether or not rescheduling succeeded, so this row's stored date moves on once its
        // minute has passed.
        actualizar(context)
    }

    fun scheduleNotification(context: Context, time: Long, title: String?, text: String?, requestCode: Int, repetir: String) {
        val intent = Intent(context, NotificationReceiver::class.java).apply {
            putExtra("title", title)
            putExtra("text", text)
            putExtra("requestCode", requestCode)
            putExtra("repetir", repetir)
        }

        // PendingIntents are matched by component and request code, not by extras, so a second
        // call with the same requestCode overwrites the earlier alarm and its extras.
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device, and the AllowWhileIdle
        // variant still fires during Doze; a time already past fires at once.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
    }

    fun actualizar(context: Context) {
        var helper = DatabaseOperations(context)
        var bd = helper.readableDatabase

        val rs = bd.rawQuery("SELECT * FROM bdFechas", null)
        while (rs.moveToNext()) {
            val event = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(rs.getString(1))
            val milis = event.time
            val timeActual = Calendar.getInstance().time

            // A row is due once the current time reaches or passes its stored minute.
            if (timeActual.time >= milis) {
                if (rs.getString(4).equals("Nunca")) {
                    // Matches on _id, so a row sharing this date string stays.
                    bd.delete("bdFechas", "_id=?", arrayOf(rs.getString(0)))
                } else {
                    val helperW = DatabaseOperations(context)
                    val bdW = helperW.writableDatabase
                    val parametros = arrayOf(rs.getInt(0).toString() + "")

                    var stringEventN = ""
                    val valores = ContentValues()
                    val eventoN = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(rs.getString(1))
                    // Steps from the stored date by one period only, so a row two periods behind
                    // stays in the past and moves again on a later call; Calendar.add clamps the
                    // day, so day 31 plus one month into a 30-day month becomes day 30.
                    val calendar = Calendar.getInstance().apply { time = eventoN }

                    if (rs.getString(4).equals("Cada mes")) {
                        calendar.add(Calendar.MONTH, 1)
                        stringEventN = SimpleDateFormat("dd/MM/yyyy|HH-mm").format(calendar.time)
                    } else if (rs.getString(4).equals("Cada año")) {
                        calendar.add(Calendar.YEAR, 1)
                        stringEventN = SimpleDateFormat("dd/MM/yyyy|HH-mm").format(calendar.time)
                    }

                    // Title and repeat text are written back with the row's own values, so only
                    // fecha changes.
                    valores.put("titulo", rs.getString(2))
                    valores.put("fecha", stringEventN)
                    valores.put("repetir", rs.getString(4))
                    bdW.update("bdFechas", valores, "_id=?", parametros)
                    bdW.close()
                }
            }
        }
        rs.close()
        bd.close()
    }
}
