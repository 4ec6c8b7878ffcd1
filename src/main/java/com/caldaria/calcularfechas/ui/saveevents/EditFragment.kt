/*
 * Edits one saved event, either a future event or a past "Cuando Pasó" event as vieneDeSaveCP
 * selects. It prefills a form from shared values, lets the user pick a new date (and a time for
 * future events) in dialogs, then writes the result back. The form, the dialogs and the save
 * helpers pass data through shared mutable values such as day2, month2, year2, timeH, timeM,
 * semana, nombre, alarma, repetir and fechaGuardar, so whatever the pickers last stored is what
 * saving reads. A future event is stored in bdFechas with its alarm replaced, and a past event in
 * bdFechasCP. Dates are stored as text in the "dd/MM/yyyy|HH-mm" pattern.
 */
package com.caldaria.calcularfechas.ui.saveevents

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.google.android.material.textfield.TextInputEditText
import com.caldaria.calcularfechas.DatabaseOperations
import com.caldaria.calcularfechas.NotificationReceiver
import com.caldaria.calcularfechas.R
import com.caldaria.calcularfechas.formato
import com.caldaria.calcularfechas.primerDia
import com.caldaria.calcularfechas.ui.cuantofalta.alarma
import com.caldaria.calcularfechas.ui.cuantofalta.c
import com.caldaria.calcularfechas.ui.cuantofalta.day
import com.caldaria.calcularfechas.ui.cuantofalta.day2
import com.caldaria.calcularfechas.ui.cuantofalta.fechaGuardar
import com.caldaria.calcularfechas.ui.cuantofalta.month
import com.caldaria.calcularfechas.ui.cuantofalta.month2
import com.caldaria.calcularfechas.ui.cuantofalta.nombre
import com.caldaria.calcularfechas.ui.cuantofalta.repetir
import com.caldaria.calcularfechas.ui.cuantofalta.semana
import com.caldaria.calcularfechas.ui.cuantofalta.timeH
import com.caldaria.calcularfechas.ui.cuantofalta.timeM
import com.caldaria.calcularfechas.ui.cuantofalta.year
import com.caldaria.calcularfechas.ui.cuantofalta.year2

import com.caldaria.calcularfechas.ui.hacecuanto.cC
import com.caldaria.calcularfechas.ui.hacecuanto.day2C
import com.caldaria.calcularfechas.ui.hacecuanto.initialTimeC
import com.caldaria.calcularfechas.ui.hacecuanto.month2C
import com.caldaria.calcularfechas.ui.hacecuanto.nombreC
import com.caldaria.calcularfechas.ui.hacecuanto.year2C

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Screen for changing a stored event's name and date; every value it shows or saves comes from
 * shared values and not from arguments.
 */
class EditFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The toolbar belongs to the host activity, and its title becomes the editar string
        // followed by the event name in double quotes.
        val actionBar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
        actionBar.title =
            resources.getString(R.string.editar) + " \"" + (if (vieneDeSaveCP) edit_nombreCP else edit_nombre) + "\""
        return inflater.inflate(R.layout.fragment_edit_event, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var editHoyTodoH: Editable?
        var currentDateH: String? = null
        // Display pattern for the date field, with a one-digit month where possible, e.g.
        // "05/3/2024 14:30".
        val sdfH = SimpleDateFormat("dd/M/yyyy HH:mm")

        // The field is disabled while a dialog is open; the cancel listeners and the picker
        // callbacks enable it again.
        requireView().findViewById<TextInputEditText>(R.id.edit_fecha).setOnClickListener {
            requireView().findViewById<TextInputEditText>(R.id.edit_fecha).isEnabled = false
            showDatePickerDialog()
        }

        val parse = SimpleDateFormat("dd/MM/yyyy|HH-mm")
        // The stored text, e.g. "05/03/2024|14-30", is reformatted by sdfH to "05/3/2024 14:30"
        // for display.
        val fecha = parse.parse(if (vieneDeSaveCP) edit_fecha_txtCP else edit_fecha_txt)
        val fechaF = sdfH.format(fecha)

        requireView().findViewById<TextInputEditText>(R.id.edit_name).setText(if (vieneDeSaveCP) edit_nombreCP else edit_nombre)
        requireView().findViewById<TextInputEditText>(R.id.edit_fecha).setText(fechaF.toString())
        // A "Cuando Pasó" event has no reminder and no repeat.
        if (vieneDeSaveCP) {
            requireView().findViewById<View>(R.id.edit_noti).visibility = View.GONE
            requireView().findViewById<View>(R.id.edit_repetir).visibility = View.GONE
        } else {
        // edit_alarma is used directly as the spinner position, the same position that the save
        // handler reads back into alarma.
        requireView().findViewById<Spinner>(R.id.edit_noti).setSelection(edit_alarma)
        // The repeat spinner is selected by matching its item text against edit_repet.
        requireView().findViewById<Spinner>(R.id.edit_repetir)
            .setSelection(getIndex(requireView().findViewById(R.id.edit_repetir), edit_repet))
        }


        requireView().findViewById<Button>(R.id.edit_guardar).setOnClickListener {
            hideKeyboard()


            repetir = "Nunca"
            // Both spinners are read even for a past event, where they are hidden; saveCP uses
            // neither alarma nor repetir.
            repetir = requireView().findViewById<Spinner>(R.id.edit_repetir).selectedItem.toString()
            alarma = requireView().findViewById<Spinner>(R.id.edit_noti).selectedItemPosition

            val calActual = Calendar.getInstance()

            // This only warns; saving still goes ahead when the event time has passed. A date set
            // with the pickers does not parse here, and the time picker takes only later times.
            val nueva = try { sdfH.parse(requireView().findViewById<TextInputEditText>(R.id.edit_fecha).text.toString()) } catch (e: ParseException) { null }
            if (!vieneDeSaveCP && nueva != null && calActual.time >= nueva) {
                Toast.makeText(requireContext(), "El evento ya ha finalizado", Toast.LENGTH_SHORT).show()
            }

            // Saving runs only when both the name and the date field hold text; otherwise one of
            // the toasts below tells which one is missing.
            if (requireView().findViewById<TextInputEditText>(R.id.edit_name).text.toString() != "" && requireView().findViewById<TextInputEditText>(
                    R.id.edit_fecha
                ).text.toString() != ""
            ) {


                // saveCal must run before Registrar because it sets fechaGuardar, which Registrar
                // parses. saveNom sets the nombre that Registrar writes.
                if (vieneDeSaveCP) saveCP(view) else {
                saveCal(edit_id, view)
                saveNom()
                Registrar()
                }

                // After saving, the date field is reset to the current time in the display pattern
                // and the name is cleared.
                val currentDateandTimeH = Calendar.getInstance()
                currentDateH = sdfH.format(currentDateandTimeH.timeInMillis)
                editHoyTodoH = Editable.Factory.getInstance().newEditable(currentDateH)
                requireView().findViewById<TextInputEditText>(R.id.edit_fecha).setText(
                    Editable.Factory.getInstance().newEditable(editHoyTodoH.toString())
                )
                requireView().findViewById<TextInputEditText>(R.id.edit_name).setText("")



            } else if (requireView().findViewById<TextInputEditText>(R.id.edit_name).text.toString() == "") {
                Toast.makeText(requireContext(), "Ingresa el nombre del evento", Toast.LENGTH_SHORT)
                    .show()
            } else if (requireView().findViewById<TextInputEditText>(R.id.edit_fecha).text.toString() == "" && requireView().findViewById<TextInputEditText>(
                    R.id.edit_name
                ).text.toString() != ""
            ) {
                // Reached only when the name has text but the date field is empty.
                Toast.makeText(requireContext(), "Ingresa una fecha", Toast.LENGTH_SHORT).show()
            }


        }
        // Gaining focus opens the date picker as a click does, after hiding the soft keyboard that
        // a text field would bring up.
        requireView().findViewById<TextInputEditText>(R.id.edit_fecha).onFocusChangeListener =
            OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {

                    requireView().findViewById<TextInputEditText>(R.id.edit_fecha).isEnabled = false
                    hideKeyboard()
                    showDatePickerDialog()

                }
            }

    }

    // Guarda el nombre

    private fun saveNom() {
        // Registrar writes this shared nombre into the titulo column and uses it as the
        // notification title.
        nombre =
            requireView().findViewById<TextInputEditText>(R.id.edit_name).text.toString()
    }

    // Guarda la fecha y hora
    @SuppressLint("SimpleDateFormat")
    private fun saveCal(id: Int, v: View) {


        // horario is the fallback built from the picker values; year2, month2 and day2 come from
        // the date picker with a zero-based month, and timeH and timeM from the time picker.
        val horario = Calendar.getInstance()
        horario.set(Calendar.YEAR, year2)
        horario.set(Calendar.MONTH, month2)
        horario.set(Calendar.DAY_OF_MONTH, day2)
        horario.set(Calendar.HOUR_OF_DAY, timeH)
        horario.set(Calendar.MINUTE, timeM)
        horario.set(Calendar.SECOND, 0)

        var result = SimpleDateFormat("dd/MM/yyyy|HH-mm").format(horario.time)

        var simpleDateFormat =
            SimpleDateFormat("dd/MM/yyyy HH:mm")
        // The prefilled text reads as "dd/MM/yyyy HH:mm"; once the pickers have written the field,
        // the date they set (horario) is taken.
        var evento = try {
            simpleDateFormat.parse(requireView().findViewById<TextInputEditText>(R.id.edit_fecha).text.toString())
        } catch (e: ParseException) {
            horario.time
        }
        // Example: "05/3/2024 14:30" parses directly, while "Mar, 5/3/2024 14:30" fails and takes
        // horario with year2=2024, month2=2, day2=5, timeH=14, timeM=30. Both give
        // "05/03/2024|14-30".
        result = SimpleDateFormat("dd/MM/yyyy|HH-mm").format(evento)
        fechaGuardar = result

        // Navigation is requested here, before the caller runs saveNom and Registrar.
        Navigation.findNavController(v).navigate(R.id.edit_results)
    }

    // Guarda un evento pasado (Cuando Pasó) a las 00-00, como HaceCuanto, y abre su tiempo transcurrido
    private fun saveCP(v: View) {
        val horario = Calendar.getInstance()
        try {
            // The prefilled field text parses directly; the picker's "weekday, d/M/yyyy" text
            // throws and falls through to the picker values.
            horario.time = SimpleDateFormat("dd/MM/yyyy HH:mm").parse(requireView().findViewById<TextInputEditText>(R.id.edit_fecha).text.toString())
        } catch (e: ParseException) {
            // Sets only year, month and day; the clock fields are cleared just below.
            horario.set(year2, month2, day2)
        }
        // The time is forced to midnight, so 5 March 2024 is stored as "05/03/2024|00-00".
        horario.set(Calendar.HOUR_OF_DAY, 0)
        horario.set(Calendar.MINUTE, 0)
        horario.set(Calendar.SECOND, 0)
        fechaGuardar = SimpleDateFormat("dd/MM/yyyy|HH-mm").format(horario.time)
        nombreC = requireView().findViewById<TextInputEditText>(R.id.edit_name).text.toString()
        val registro = ContentValues()
        registro.put("titulo", nombreC)
        registro.put("fecha", fechaGuardar)
        // Updates the bdFechasCP row whose _id is edit_idCP, passed as a bound argument.
        DatabaseOperations(requireContext()).writableDatabase.update("bdFechasCP", registro, "_id=?", arrayOf(edit_idCP.toString()))

        // The globals that Results2 reads, set as EventosGuardados_CP's click sets them.
        year2C = horario.get(Calendar.YEAR)
        // These values use a one-based month, unlike the zero-based month2.
        month2C = horario.get(Calendar.MONTH) + 1
        day2C = horario.get(Calendar.DAY_OF_MONTH)
        // Elapsed milliseconds since the event. For an event at yesterday 00:00 read at 10:00
        // today, this gives 34 h = 122400000.
        initialTimeC = Date().time - horario.timeInMillis
        idBtn = edit_idCP.toString()
        vieneDeSave = true
        vieneDeditR = true
        Navigation.findNavController(v).navigate(R.id.results2)
    }

    // ELEGIR LA FECHA DESEADA
    private fun showDatePickerDialog() {
        // The dialog opens on the shared year, month and day values.
        val dpd = DatePickerDialog(
            requireContext(), { _, mYear, mMonth, mDay ->
                // A past event takes no time: the field is enabled again at once.
                if (vieneDeSaveCP) requireView().findViewById<TextInputEditText>(R.id.edit_fecha).isEnabled = true
                else showTimePickerDialog()
                val calendar = Calendar.getInstance()

                calendar.set(Calendar.YEAR, mYear)
                calendar.set(Calendar.MONTH, mMonth)
                calendar.set(Calendar.DAY_OF_MONTH, mDay)

                // Calendar numbers Sunday as 1, so the mapping below begins with Dom.
                semana = calendar[Calendar.DAY_OF_WEEK].toString()

                when (semana) {
                    "1" -> semana = "Dom"
                    "2" -> semana = "Lun"
                    "3" -> semana = "Mar"
                    "4" -> semana = "Mié"
                    "5" -> semana = "Jue"
                    "6" -> semana = "Vie"
                    "7" -> semana = "Sáb"
                }

                // Example: 5 March 2024 arrives as mMonth=2 and shows "Mar, 5/3/2024". This text
                // does not match the display pattern, so saving falls back to day2, month2 and
                // year2.
                val selectedDate =
                    semana + ", " + mDay.toString() + "/" + (mMonth + 1) + "/" + mYear
                requireView().findViewById<TextInputEditText>(R.id.edit_fecha)
                    .setText(selectedDate)

                // month2 keeps the picker's zero-based month; every text built from it adds 1.
                day2 = mDay
                month2 = mMonth
                year2 = mYear

                hideKeyboard()
            },
            year,
            month,
            day
        )

        // Cancelling leaves the field text and the shared date values unchanged and only enables
        // the field again.
        dpd.setOnCancelListener {
            requireView().findViewById<TextInputEditText>(R.id.edit_fecha).isEnabled = true
        }

        // primerDia 1 to 7 maps Monday to Sunday. Values outside 1..7 keep the picker's default.
        when (primerDia) {
            1 -> dpd.datePicker.firstDayOfWeek = Calendar.MONDAY
            2 -> dpd.datePicker.firstDayOfWeek = Calendar.TUESDAY
            3 -> dpd.datePicker.firstDayOfWeek = Calendar.WEDNESDAY
            4 -> dpd.datePicker.firstDayOfWeek = Calendar.THURSDAY
            5 -> dpd.datePicker.firstDayOfWeek = Calendar.FRIDAY
            6 -> dpd.datePicker.firstDayOfWeek = Calendar.SATURDAY
            7 -> dpd.datePicker.firstDayOfWeek = Calendar.SUNDAY
        }
        // Days before c cannot be picked; a past event offers the days up to yesterday, as HaceCuanto.
        if (vieneDeSaveCP) dpd.datePicker.maxDate = cC.time.time - 86400000
        else dpd.datePicker.minDate = c.timeInMillis

        dpd.show()

    }

    // ELEGIR LA HORA DESEADA
    @SuppressLint("SetTextI18n")
    private fun showTimePickerDialog() {
        // The dialog opens at 00:00, and formato is passed as the 24-hour-view flag.
        val dpd = TimePickerDialog(
            requireContext(), { _, mTimeh, mTimem ->

                timeM = mTimem
                timeH = mTimeh

                // The chosen time is combined with the date already stored by the date picker to
                // test whether the moment is still ahead.
                val prepareCalendar = Calendar.getInstance()
                prepareCalendar.set(Calendar.YEAR, year2)
                prepareCalendar.set(Calendar.MONTH, month2)
                prepareCalendar.set(Calendar.DAY_OF_MONTH, day2)
                prepareCalendar.set(Calendar.HOUR_OF_DAY, timeH)
                prepareCalendar.set(Calendar.MINUTE, timeM)
                prepareCalendar.set(Calendar.SECOND, 0)

                val calActual = Calendar.getInstance()

                // Only a moment strictly after now is accepted; equal or earlier moments go to the
                // else branch.
                if (calActual.time < prepareCalendar.time) {

                    // This calendar is used only to format the hour and minute as two-digit
                    // "HH:mm".
                    val calendar = Calendar.getInstance()
                    calendar[Calendar.HOUR_OF_DAY] = timeH
                    calendar[Calendar.MINUTE] = timeM
                    val dateFormat = SimpleDateFormat("HH:mm")
                    val horario = dateFormat.format(calendar.time)

                    // Midnight shows the date alone, e.g. "Mar, 5/3/2024"; any other time is
                    // appended, e.g. "Mar, 5/3/2024 14:30".
                    if(horario == "00:00"){
                        requireView().findViewById<TextInputEditText>(R.id.edit_fecha)
                            .setText("$semana, $day2/${month2 + 1}/$year2")
                    }else{
                        requireView().findViewById<TextInputEditText>(R.id.edit_fecha)
                            .setText("$semana, $day2/${month2 + 1}/$year2 $horario")
                    }



                } else {
                    Toast.makeText(
                        requireContext(),
                        "El evento ya ha finalizado",
                        Toast.LENGTH_SHORT
                    ).show()
                    // A new picker opens until a future time is chosen or the dialog is cancelled;
                    // timeH and timeM already hold the rejected time at this point.
                    showTimePickerDialog()
                }
            },
            0,
            0,
            formato
        )


        // Cancelling shows the date without a time, while timeH and timeM keep whatever they last
        // held, which saveCal's fallback then uses.
        dpd.setOnCancelListener {
            requireView().findViewById<TextInputEditText>(R.id.edit_fecha)
                .setText("$semana, $day2/${month2 + 1}/$year2")
            requireView().findViewById<TextInputEditText>(R.id.edit_fecha).isEnabled = true
        }
        dpd.show()
        // The field is enabled again as soon as the dialog is shown, not when a time is chosen.
        requireView().findViewById<TextInputEditText>(R.id.edit_fecha).isEnabled = true
    }


    @RequiresApi(Build.VERSION_CODES.O)
    fun Registrar() {
        // Writes the shared nombre, fechaGuardar, alarma and repetir into the bdFechas row of
        // edit_id, then replaces that row's alarm.
        val admin = DatabaseOperations(requireContext())
        val db = admin.writableDatabase
        val registro = ContentValues()

        registro.put("titulo", nombre)
        registro.put("fecha", fechaGuardar)
        registro.put("alarma", alarma)
        registro.put("repetir", repetir)
        // The where clause is built as "_id=" plus edit_id, with no bound arguments.
        db.update("bdFechas", registro, "_id=$edit_id", arrayOf())

        db.close()


        val adminn = DatabaseOperations(requireContext().applicationContext)
        val dbb = adminn.readableDatabase
        // Looks the edited row up again by its _id to get the id in column 0, which is used as the
        // alarm request code.
        val rs = dbb.rawQuery("SELECT * FROM bdFechas WHERE _id=?", arrayOf(edit_id.toString()))
        rs.moveToFirst()


        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy|HH-mm")
        val evento = simpleDateFormat.parse(fechaGuardar)
        // Example: "05/03/2024|14-30" becomes that moment's epoch milliseconds in the device time
        // zone.
        val evento2 = evento!!.time

        // Maps the notification choice to an offset before the event: 1 fires at the event time, 2
        // at 15 minutes before (900000 ms), 3 at one hour before (3600000 ms), and 4 at one day
        // before (86400000 ms). 0 (none) only cancels the earlier alarm.
        when (alarma) {
            0 -> cancelNotification(rs.getInt(0))
            // Every branch cancels first, so the alarm under this row's request code is dropped
            // before a new one is set; values outside 0..4 leave the alarm as it was.
            1 -> {
                cancelNotification(rs.getInt(0))
                scheduleNotification(requireActivity().applicationContext, evento2, nombre, "El evento ha finalizado", rs.getInt(0), repetir)
            }

            2 -> {
                cancelNotification(rs.getInt(0))
                // Example: an event at 14:30 gives a trigger at 14:15.
                val minus15 = evento2 - 900000
                scheduleNotification(requireActivity().applicationContext, minus15, nombre, "Comienza en 15 minutos!", rs.getInt(0), repetir)
            }

            3 -> {
                cancelNotification(rs.getInt(0))
                val minus1hour = evento2 - 3600000
                scheduleNotification(requireActivity().applicationContext, minus1hour, nombre, "Comienza en 1 hora!", rs.getInt(0), repetir)
            }

            4 -> {
                cancelNotification(rs.getInt(0))
                val minus1day = evento2 - 86400000
                scheduleNotification(requireContext(), minus1day, nombre, "Falta 1 día!", rs.getInt(0), repetir)
            }
        }
        rs.close()
        dbb.close()

    }


    /**
     * Schedules one exact alarm that broadcasts to NotificationReceiver with the title, text,
     * request code and repeat choice as extras.
     */
    fun scheduleNotification(context: Context, time: Long, title: String?, text: String?, requestCode: Int, repetir: String) {

        val intent = Intent(context, NotificationReceiver::class.java)
        intent.putExtra("title", title)
        intent.putExtra("text", text)
        intent.putExtra("requestCode", requestCode)
        intent.putExtra("repetir", repetir)
        // The request code tells apart the PendingIntents of different events. Extras are not part
        // of PendingIntent matching, so FLAG_UPDATE_CURRENT replaces the extras of an existing one
        // with the same code.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP uses wall-clock time and wakes the device, even in idle mode. A trigger time
        // already past fires at once, e.g. "Falta 1 día!" for an event less than a day away.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
    }

    /**
     * Builds an intent without extras; it still matches the scheduled one, since matching uses the
     * component and the request code and ignores extras.
     */
    fun cancelNotification(requestCode: Int) {
        val alarmManager = requireActivity().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val myIntent = Intent(requireActivity().applicationContext, NotificationReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(requireActivity().applicationContext, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Returns the position of the first item whose text equals myString, ignoring case, or the
     * fixed value 10 when none matches.
     */
    private fun getIndex(spinner: Spinner, myString: String): Int {
        for (i in 0 until spinner.count) {
            if (spinner.getItemAtPosition(i).toString().equals(myString, ignoreCase = true)) {
                return i
            }
        }

        return 10
    }

    /**
     * Does nothing when the fragment has no view or is not attached to an activity.
     */
    private fun Fragment.hideKeyboard() {
        view?.let { activity?.hideKeyboard(it) }
    }

    /**
     * Hides the soft keyboard of the window that holds the given view, using that view's window
     * token.
     */
    private fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
