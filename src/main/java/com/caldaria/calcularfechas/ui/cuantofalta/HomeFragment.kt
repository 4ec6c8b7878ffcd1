/*
 * Collects an event's name, date and time, repeat choice and notification choice, then stores the
 * event and schedules its alarm. The date dialog's listener opens the time dialog, and both write
 * the chosen values into package-level variables (year2, month2, day2, timeH, timeM, semana). The
 * Submit handler reads those variables back and rebuilds the event time as a "dd/MM/yyyy|HH-mm"
 * string. It uses that string as the lookup key in the bdFechas table: an unused key is saved and
 * scheduled through AlarmManager, while a taken key offers a jump to the stored event's results.
 */
package com.caldaria.calcularfechas.ui.cuantofalta

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.caldaria.calcularfechas.DatabaseOperations
import com.caldaria.calcularfechas.NotificationReceiver
import com.caldaria.calcularfechas.R
import com.caldaria.calcularfechas.formato
import com.caldaria.calcularfechas.primerDia
import com.caldaria.calcularfechas.ui.resultados.contador
import com.caldaria.calcularfechas.ui.saveevents.idBtn
import com.caldaria.calcularfechas.ui.saveevents.vieneDeSave

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Fragment behind the "cuanto falta" screen; all of its cross-screen state lives in package-level
 * variables rather than in fields.
 */
class HomeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_cuantofalta_new, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Moves initial focus onto the label, so the Fecha field, whose focus listener opens the
        // date picker, does not start out focused.
        requireView().findViewById<TextView>(R.id.txtViewEvento).requestFocus()
        val clear = Editable.Factory.getInstance().newEditable("")
        requireView().findViewById<TextInputEditText>(R.id.Fecha).text = clear
        requireView().findViewById<TextInputEditText>(R.id.iNombre).text = clear
        // contador is cancelled only once. Resetting contadorActivo to 0 keeps later view creations
        // from cancelling it again.
        if (contadorActivo != 0) {
            contador.cancel()
            contadorActivo = 0
        }
        // Prefills Fecha with the time held in c, as day, unpadded month, four-digit year and
        // 24-hour time.
        val sdfH = SimpleDateFormat("dd/M/yyyy HH:mm")
        var currentDateH = sdfH.format(c.timeInMillis)
        var editHoyTodoH = Editable.Factory.getInstance().newEditable(currentDateH)
        requireView().findViewById<TextInputEditText>(R.id.Fecha).text = Editable.Factory.getInstance().newEditable(editHoyTodoH.toString())

        // The field is disabled while a picker is open so further taps cannot stack dialogs; it is
        // re-enabled on cancel or once the time dialog is shown.
        requireView().findViewById<TextInputEditText>(R.id.Fecha).setOnClickListener {
            requireView().findViewById<TextInputEditText>(R.id.Fecha).isEnabled = false
            showDatePickerDialog()
        }

        requireView().findViewById<Button>(R.id.Submit).setOnClickListener{
            hideKeyboard(this)
            repetir = "Nunca"
            // The spinner text replaces the "Nunca" default, so repetir always holds the visible
            // choice when the row is stored.
            repetir = requireView().findViewById<Spinner>(R.id.Repetir).selectedItem.toString()
            // Only positions 1 to 4 schedule a notification in Registrar; any other position
            // stores the event without an alarm.
            alarma = requireView().findViewById<Spinner>(R.id.notificacion).selectedItemPosition
            // Rebuilds the event instant from the values the pickers wrote; MONTH is zero-based,
            // as DatePickerDialog delivers it.
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = year2
            calendar[Calendar.MONTH] = month2
            calendar[Calendar.DAY_OF_MONTH] = day2
            calendar[Calendar.HOUR_OF_DAY] = timeH
            calendar[Calendar.MINUTE] = timeM
            calendar[Calendar.SECOND] = 0
            // This pattern must match the ones in saveCal and Registrar, because the same string
            // is stored in fecha, searched for here, and later parsed back into epoch time.
            val formater = SimpleDateFormat("dd/MM/yyyy|HH-mm")
            val stringEvent = formater.format(calendar.time)
            val calActual = Calendar.getInstance()
            // Only a warning: the handler still goes on to validate and save the event.
            if (calActual.time >= calendar.time) {
                Toast.makeText(requireContext(), "El evento ya ha finalizado", Toast.LENGTH_SHORT).show()
            }

            val dbHelper = DatabaseOperations(requireActivity().applicationContext)
            val database = dbHelper.readableDatabase
            // Duplicates are detected by the formatted date and minute alone, so two events with
            // different names at the same minute count as the same event.
            val resultSet =
                database.rawQuery(
                    "SELECT * FROM bdFechas WHERE fecha IS '$stringEvent'",
                    null
                )

            // When either field is empty, nothing is saved and the cursor and helper are closed
            // here.
            if (requireView().findViewById<TextInputEditText>(R.id.iNombre).text.toString() == "" || requireView().findViewById<TextInputEditText>(R.id.Fecha).text.toString() == "")
            {
                if (requireView().findViewById<TextInputEditText>(R.id.iNombre).text.toString() == "") {
                    Toast.makeText(
                        context, "Ingresa el nombre del evento", Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<TextInputEditText>(R.id.iNombre).text.toString() != "" &&
                    requireView().findViewById<TextInputEditText>(R.id.Fecha).text.toString() == ""
                ) {
                    Toast.makeText(context, "Ingresa una fecha", Toast.LENGTH_SHORT).show()
                }
                resultSet.close()
                dbHelper.close()
            } else {
                // An empty result means no event exists at that minute, so the save path runs.
                if (resultSet.count == 0) {
                    resultSet.close()
                    dbHelper.close()
                    // The order matters: saveCal sets fechaGuardar and saveNom sets nombre, and
                    // Registrar reads both to build the row and the alarm.
                    saveCal(view)
                    saveNom()
                    Registrar()
                    // After saving, the field is reset to the current clock time rather than to c.
                    val calendar = Calendar.getInstance()
                    currentDateH = sdfH.format(calendar.timeInMillis)
                    editHoyTodoH = Editable.Factory.getInstance().newEditable(currentDateH)
                    requireView().findViewById<TextInputEditText>(R.id.Fecha).text =
                        Editable.Factory.getInstance().newEditable(editHoyTodoH.toString())
                    requireView().findViewById<TextInputEditText>(R.id.iNombre).text = clear
                } else {
                    // The cursor stays open so the Snackbar action can read the existing row
                    // later; it is closed only when that action runs.
                    resultSet.moveToFirst()
                    val snackbar: Snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), "Ese evento ya está registrado", Snackbar.LENGTH_LONG)
                        .setAction("IR", object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Reads column 2 into nombre, column 1 into fechaGuardar and column 0
                            // into idBtn before navigating.
                            nombre = resultSet.getString(2)
                            fechaGuardar = resultSet.getString(1)
                            idBtn =resultSet.getString(0)
                            resultSet.close()
                            dbHelper.close()
                            // Sets vieneDeSave before navigating, marking the arrival at the
                            // results screen as coming from here.
                            vieneDeSave = true
                            Navigation.findNavController(view).navigate(R.id.results)
                        }
                    })
                    snackbar.show()
                }
            }
        }

        // Gaining focus, for example through keyboard navigation, opens the same date picker as a
        // click and also hides the soft keyboard.
        requireView().findViewById<TextInputEditText>(R.id.Fecha).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                @SuppressLint("SetTextI18n")
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    if (hasFocus) {
                        requireView().findViewById<TextInputEditText>(R.id.Fecha).isEnabled = false
                        hideKeyboard(this@HomeFragment)
                        showDatePickerDialog()
                    }
                }
            }
    }

    /**
     * Copies the name field into the shared nombre that Registrar stores.
     */
    fun saveNom() {
        nombre = requireView().findViewById<TextInputEditText>(R.id.iNombre).text.toString()
    }

    @SuppressLint("SimpleDateFormat")
    fun saveCal(view: View) {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year2
        calendar[Calendar.MONTH] = month2
        calendar[Calendar.DAY_OF_MONTH] = day2
        calendar[Calendar.HOUR_OF_DAY] = timeH
        calendar[Calendar.MINUTE] = timeM
        calendar[Calendar.SECOND] = 0
        val formater = SimpleDateFormat("dd/MM/yyyy|HH-mm")
        val stringEvent = formater.format(calendar.time)
        fechaGuardar = stringEvent
        Navigation.findNavController(view).navigate(R.id.results)
    }

    @SuppressLint("SimpleDateFormat")
    private fun showDatePickerDialog() {
        // The time dialog is opened first, but its listener runs only after the user confirms, by
        // which time this listener has already set day2, month2, year2 and semana.
        val listener = DatePickerDialog.OnDateSetListener { _, mYear, mMonth, mDay ->

            showTimePickerDialog()

            val myCalendar = Calendar.getInstance()
            myCalendar[Calendar.YEAR] = mYear
            myCalendar[Calendar.MONTH] = mMonth
            myCalendar[Calendar.DAY_OF_MONTH] = mDay
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; for example, 4 becomes "Mié".
            semana = myCalendar[Calendar.DAY_OF_WEEK].toString()
            when (semana) {
                "1" -> semana = "Dom"
                "2" -> semana = "Lun"
                "3" -> semana = "Mar"
                "4" -> semana = "Mié"
                "5" -> semana = "Jue"
                "6" -> semana = "Vie"
                "7" -> semana = "Sáb"
            }
            // Adds 1 to the zero-based month for display, so mMonth 0 shows as 1.
            val selectedDate = "$semana, $mDay/${(mMonth+1)}/$mYear"

            requireView().findViewById<TextInputEditText>(R.id.Fecha).setText(selectedDate)
            day2 = mDay
            month2 = mMonth
            year2 = mYear
            hideKeyboard(this)
        }

        // The dialog opens on the package-level year, month and day values.
        val dpd1 = DatePickerDialog(context!!, listener, year, month, day)

        dpd1.setOnCancelListener {
            requireView().findViewById<TextInputEditText>(R.id.Fecha).isEnabled = true
        }

        // primerDia 1 to 7 maps to Monday through Sunday; any other value leaves the picker's
        // default first day.
        when (primerDia) {
            1 -> {
                dpd1.datePicker.firstDayOfWeek = Calendar.MONDAY
            }
            2 -> {
                dpd1.datePicker.firstDayOfWeek = Calendar.TUESDAY
            }
            3 -> {
                dpd1.datePicker.firstDayOfWeek = Calendar.WEDNESDAY
            }
            4 -> {
                dpd1.datePicker.firstDayOfWeek = Calendar.THURSDAY
            }
            5 -> {
                dpd1.datePicker.firstDayOfWeek = Calendar.FRIDAY
            }
            6 -> {
                dpd1.datePicker.firstDayOfWeek = Calendar.SATURDAY
            }
            7 -> {
                dpd1.datePicker.firstDayOfWeek = Calendar.SUNDAY
            }
        }
        // Days before the instant held in c cannot be chosen.
        dpd1.datePicker.minDate = c.timeInMillis

        dpd1.show()
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun showTimePickerDialog() {
        // timeH and timeM are stored before the check, so a rejected past time still stays in them
        // while the dialog reopens.
        val listener = TimePickerDialog.OnTimeSetListener { _, mTimeh, mTimem ->
            timeM =mTimem
            timeH =mTimeh
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = year2
            calendar[Calendar.MONTH] = month2
            calendar[Calendar.DAY_OF_MONTH] = day2
            calendar[Calendar.HOUR_OF_DAY] = timeH
            calendar[Calendar.MINUTE] = timeM
            calendar[Calendar.SECOND] = 0
            val calActual = Calendar.getInstance()
            // Only a strictly future instant updates the field.
            if (calActual.time < calendar.time) {
                // cal supplies only hour and minute for formatting; for example, 9 and 5 give
                // "09:05".
                val cal = Calendar.getInstance()
                cal[Calendar.HOUR_OF_DAY] = timeH
                cal[Calendar.MINUTE] = timeM
                val sdf = SimpleDateFormat("HH:mm")
                val horario = sdf.format(cal.time)
                // Midnight is shown as the date alone, without a time.
                if (horario == "00:00") {
                    requireView().findViewById<TextInputEditText>(R.id.Fecha).setText("${semana}, $day2/${(month2+1)}/$year2")
                } else {
                    requireView().findViewById<TextInputEditText>(R.id.Fecha)
                        .setText("$semana, $day2/${(month2+1)}/$year2 $horario")
                }
            } else {
                Toast.makeText(requireContext(), "El evento ya ha finalizado", Toast.LENGTH_SHORT).show()
                // Reopens the time dialog until a future time is chosen or the dialog is
                // cancelled.
                showTimePickerDialog()
            }
        }

        // The dialog starts at 0:00, and formato is passed as the 24-hour-view flag.
        val tpd1 = TimePickerDialog(context!!, listener, 0, 0, formato)

        // Cancelling shows the date without a time, but timeH and timeM keep whatever values they
        // last held.
        tpd1.setOnCancelListener {
            requireView().findViewById<TextInputEditText>(R.id.Fecha).setText("$semana, $day2/${(month2+1)}/$year2")
            requireView().findViewById<TextInputEditText>(R.id.Fecha).isEnabled = true
        }

        tpd1.show()
        // Re-enables the field as soon as the dialog is shown, not when it closes.
        requireView().findViewById<TextInputEditText>(R.id.Fecha).isEnabled = true
    }

    @SuppressLint("SimpleDateFormat")
    fun Registrar() {
        val dbHelper = DatabaseOperations(requireContext())
        val basedatos = dbHelper.writableDatabase
        val registro = ContentValues()
        registro.put("titulo", nombre)
        registro.put("fecha", fechaGuardar)
        registro.put("alarma", alarma)
        registro.put("repetir", repetir)
        basedatos.insert("bdFechas", null, registro)

        basedatos.close()

        //obtener id
        val dbHelper2 = DatabaseOperations(requireActivity().applicationContext)
        val database2 = dbHelper2.readableDatabase
        val resultSet =
            database2.rawQuery(
                "SELECT * FROM bdFechas WHERE fecha IS '$fechaGuardar'",
                null
            )
        // Uses the first row with the matching fecha.
        resultSet.moveToFirst()

        val formater = SimpleDateFormat("dd/MM/yyyy|HH-mm")
        // Parsed in the default time zone; despite its name, delay is the event's absolute epoch
        // time in milliseconds.
        val evento = formater.parse(fechaGuardar)
        val delay = evento.time

        // The offsets are 900000 ms (15 minutes), 3600000 ms (1 hour) and 86400000 ms (24 hours);
        // for an event at epoch time T, alarma 3 fires at T minus 3600000.
        when (alarma) {
            1 -> {
                scheduleNotification(requireContext(),delay,  nombre, "El evento ha finalizado", resultSet.getInt(0), repetir)
            }
            2 -> {
                val fecha = delay - 900000
                scheduleNotification(requireContext(),fecha,  nombre, "Comienza en 15 minutos!", resultSet.getInt(0), repetir)
            }
            3 -> {
                val fecha = delay - 3600000
                scheduleNotification(requireContext(),fecha,  nombre, "Comienza en 1 hora!", resultSet.getInt(0), repetir)
            }
            4 -> {
                val fecha = delay - 86400000
                scheduleNotification(requireContext(),fecha,  nombre, "Falta 1 día!", resultSet.getInt(0), repetir)
            }
        }
        resultSet.close()
        dbHelper2.close()
    }

    fun scheduleNotification(context: Context, time: Long, title: String?, text: String?, requestCode: Int, repetir: String) {
        // The receiver gets the title, text, row id and repeat choice as extras.
        val intent = Intent(context, NotificationReceiver::class.java).apply {
            putExtra("title", title)
            putExtra("text", text)
            putExtra("requestCode", requestCode)
            putExtra("repetir", repetir)
        }
        // Using the row id as the request code gives each event its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras when a code is reused.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP counts in wall-clock epoch time and wakes the device, and the exact alarm
        // fires even in idle mode.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
    }

    /**
     * Does nothing if the fragment has no view or is not attached to an activity.
     */
    fun hideKeyboard(fragment: Fragment) {
        fragment.view?.let { v ->
            fragment.activity?.let { hideKeyboard(it, v) }
        }
    }

    private fun hideKeyboard(context: Context, view: View) {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token of any view in the window is enough to close the soft keyboard; flags 0
        // request no special behaviour.
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
