/*
 * Lists the saved events from the bdFechas table as buttons and handles opening, editing and
 * deleting them. Before the layout is inflated, onCreateView sweeps the table: one-time events
 * whose time has passed are removed, and past repeating events are moved forward by a month or a
 * year. onViewCreated then reads the updated table and builds one button per row through nuevoBtn,
 * storing the id, date and title in the button tag. A tap copies the tag into shared top-level
 * variables and opens the results screen. A long press opens dialogo, which either fills the
 * edit_* variables and opens the edit screen, or deletes the row and cancels its alarm.
 */
package com.caldaria.calcularfechas.ui.saveevents

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.caldaria.calcularfechas.BtnEvento
import com.caldaria.calcularfechas.DatabaseOperations
import com.caldaria.calcularfechas.NotificationReceiver
import com.caldaria.calcularfechas.R
import com.caldaria.calcularfechas.ui.cuantofalta.fechaGuardar
import com.caldaria.calcularfechas.ui.cuantofalta.nombre

import java.text.SimpleDateFormat
import java.util.Calendar

class EventosGuardados : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val dbHandler = DatabaseOperations(requireContext())
        val db = dbHandler.getReadableDatabase()
        // The column indexes used below are 0 for _id, 1 for the date string, 2 for the title, 3
        // for the alarm flag and 4 for the repeat setting.
        val cursor2 = db.rawQuery("SELECT * FROM bdFechas", null)
        // Past events: one-time ones are deleted, repeating ones are moved to their next date
        while (cursor2.moveToNext()) {
            // Any exception for a row, such as a date string that does not parse, skips that row
            // and leaves it unchanged.
            try {
                val evento = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(cursor2.getString(1))
                val millis = evento.getTime()
                val c = Calendar.getInstance()
                val timeActual = c.getTime().getTime()
                // The event is due when its time is at or before the current time.
                if (timeActual>=millis){
                    if (cursor2.getString(4)=="Nunca"){
                        // This deletes by _id, so a row sharing the date string stays.
                        db.delete("bdFechas", "_id=?", arrayOf(cursor2.getString(0)))
                    }else{
                        // A separate writable handle is opened for the update and closed once the
                        // update is done.
                        val dbHandler = DatabaseOperations(requireContext())
                        val db = dbHandler.getWritableDatabase()
                        val selecion = arrayOf(cursor2.getInt(0).toString())
                        var eventN:String="6/12/2020|00-00"

                        var cambios = ContentValues()
                        val eventoN = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(cursor2.getString(1))
                        val cN=Calendar.getInstance()
                        cN.time=eventoN

                        if (cursor2.getString(4)=="Cada mes"){
                            // Calendar clamps the day, so adding a month to day 31 lands on the
                            // last day of a shorter month.
                            cN.add(Calendar.MONTH, 1);
                            eventN=SimpleDateFormat("dd/MM/yyyy|HH-mm").format(cN.time)
                        } else if (cursor2.getString(4)=="Cada año"){
                            cN.add(Calendar.YEAR, 1);
                            eventN=SimpleDateFormat("dd/MM/yyyy|HH-mm").format(cN.time)
                        }

                        // The title and repeat setting are written back unchanged; only the date
                        // moves.
                        cambios.put("titulo", cursor2.getString(2))
                        cambios.put("fecha", eventN)
                        cambios.put("repetir", cursor2.getString(4))
                        db.update("bdFechas", cambios, "_id=?", selecion)
                        db.close()
                    }
                }
            }catch (e:Exception){
                continue
            }
        }
        cursor2.close()



        // The layout is inflated only after the sweep, so onViewCreated reads the updated rows.
        return inflater.inflate(R.layout.fragment_eventos_cf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dbHandler = DatabaseOperations(requireContext())
        val db = dbHandler.getReadableDatabase()
        val cursor = db.rawQuery("SELECT * FROM bdFechas", null)

        // With no rows, the layout keeps the content it was inflated with.
        if (cursor.count==0){
        }else{
            // Existing children are cleared before one button per row is added.
            view.findViewById<LinearLayout>(R.id.eventslayout).removeAllViews()
            while (cursor.moveToNext()) {
                val evento = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(cursor.getString(1))
                val millis = evento.getTime()

                // The stored date is shown as a subtitle in the dd/M/yyyy HH:mm form, while the
                // original string is passed on for the tag and time preview.
                view?.let { nuevoBtn(cursor.getString(0),cursor.getString(1),cursor.getString(2), SimpleDateFormat("dd/M/yyyy HH:mm").format(millis),
                    it
                ) }
            }
        }
        cursor.close()
    }

    fun dialogo(btn:LinearLayout, view:View){

        // Item 0 of R.array.dialogo is handled as edit and item 1 as delete.
        var dialogBuilder = AlertDialog.Builder(requireContext()).setTitle(resources.getString(R.string.elegir))
            .setItems(R.array.dialogo) { dialog, which ->
                when (which) {
                    // Copies the full row into the edit_* variables before navigating, so the edit
                    // screen can read them.
                    0 -> {

                        // Tag: id|dd/MM/yyyy|HH-mm|titulo
                        val fechabtnArray = btn.tag.toString().split("|")

                        val id = fechabtnArray[0].toInt()

                        val dbHandler = DatabaseOperations(requireContext())
                        val db = dbHandler.getReadableDatabase()
                        val cursor = db.rawQuery("SELECT * FROM bdFechas WHERE _id="+id, null)
                        cursor.moveToFirst()
                        edit_fecha_txt=cursor.getString(1)
                        edit_nombre=cursor.getString(2)
                        edit_alarma=cursor.getInt(3)
                        edit_repet=cursor.getString(4)
                        edit_id=id
                        cursor.close()
                        vieneDeSaveCP = false

                        Navigation.findNavController(view).navigate(R.id.editFragment)
                    }

                    1 -> {

                        // Because the date holds a "|", the tag splits into id, date, time and
                        // title, so the title is at index 3.
                        val fechabtnArray = btn.tag.toString().split("|")

                        val id = fechabtnArray[0].toInt()
                        val titulo = fechabtnArray[3]

                        val dbHandler = DatabaseOperations(requireContext())

                        val db = dbHandler.getReadableDatabase()


                        db.delete("bdFechas", "_id=?", arrayOf(id.toString()))
                        // The row id is used as the request code, so this targets the alarm
                        // registered under that id.
                        cancelNotification(requireContext(), titulo, "El evento ha finalizado", id)
                        // Recreating the activity rebuilds the list from the table without the
                        // deleted row.
                        requireActivity().recreate();

                    }
                }
            }
            .setNegativeButton(resources.getString(android.R.string.cancel)) { dialog, which ->
                dialog.dismiss()
            }

        val alertDialog: AlertDialog = dialogBuilder.create()
        alertDialog.show()
    }



    fun cancelNotification(context: Context, title:String, text:String, requestCode: Int) {

        // AlarmManager.cancel matches on an equivalent intent to NotificationReceiver and the same
        // request code; the extras are not part of that match.
        val alarmIntent = Intent(context, NotificationReceiver::class.java).let { intent ->
            intent.putExtra("title", title)
            intent.putExtra("text", text)
            intent.putExtra("requestCode", requestCode)
            PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT) }

        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(alarmIntent)
    }

    fun nuevoBtn(id: String, fecha:String, titulo:String, subtitulo:String, vista: View){
        val btn = BtnEvento(requireContext(), null)
        btn.setTitle(titulo)
        btn.setSubtitle(subtitulo)
        btn.setLeftTime(CuantoFaltaTime.getTimePreview(fecha))
        btn.setLeftTimePrefix(CuantoFaltaTime.getTimePrefix(fecha, requireContext()))
        // The tag is "id|date|time|title", for example "7|DATE|TIME|Party".
        btn.setTag(id+"|"+fecha+"|"+titulo)
        var ln = view!!.findViewById<LinearLayout>(R.id.eventslayout)
        ln.addView(btn)
        // Returning true consumes the long press, so the click listener does not also fire.
        btn.setOnLongClickListener {
            dialogo(btn, vista)
            return@setOnLongClickListener true
        }
        btn.setOnClickListener {
            // With limit 4, any "|" inside the title stays in the last part; "7|DATE|TIME|Party"
            // gives fechaGuardar "DATE|TIME", nombre "Party" and idBtn "7".
            val fechabtnArray = (it.tag).toString().split("|", limit = 4)
            fechaGuardar=fechabtnArray[1]+"|"+fechabtnArray[2]
            nombre=fechabtnArray[3]
            idBtn=fechabtnArray[0]
            vieneDeSave=true
            Navigation.findNavController(vista).navigate(R.id.results)
        }
    }

    /**
     * Converts dp to whole pixels, truncating; for example, 8 dp at density 2.0 gives 16.
     */
    fun dp(dp: Int): Int = (dp * requireContext().resources.displayMetrics.density).toInt()
}
