/*
 * Lets the user name an event on a past date, then either stores it and opens the results2 screen,
 * or offers to open an event already stored with that date. The date picker writes day2C, month2C
 * and year2C, and Submit reads them back to build a midnight Calendar. That Calendar is formatted
 * as "dd/MM/yyyy|HH-mm" and looked up in bdFechasCP. With no match, saveCal sets initialTimeC and
 * fechaGuardar, saveNom sets nombreC, and registrar inserts both. The call order matters because
 * registrar only stores what the first two have already written.
 */
package com.caldaria.calcularfechas.ui.hacecuanto

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.google.android.material.snackbar.Snackbar
import com.caldaria.calcularfechas.DatabaseOperations
import com.caldaria.calcularfechas.R
import com.caldaria.calcularfechas.primerDia
import com.caldaria.calcularfechas.ui.cuantofalta.c
import com.caldaria.calcularfechas.ui.cuantofalta.fechaGuardar
import com.caldaria.calcularfechas.ui.resultados.contador

import java.util.Calendar
import java.util.Date

class HaceCuanto : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_hacecuanto, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One empty Editable clears both fields each time the view is created and again after a
        // successful save.
        val clear: Editable = Editable.Factory.getInstance().newEditable("")

        requireView().findViewById<EditText>(R.id.Fecha).setText(clear)
        requireView().findViewById<EditText>(R.id.iNombre).setText(clear)

        // A non-zero contadorActivoC means a countdown started earlier is still running, so it is
        // cancelled before a new entry.
        if (contadorActivoC != 0) {
            contador.cancel()
            contadorActivoC = 0
        }
        requireView().findViewById<EditText>(R.id.Fecha).setOnClickListener {
            hideKeyboard(this)
            showDatePickerDialog()
        }
        // The hint shows today's date from c, with the day padded to two digits and the month
        // unpadded.
        val sdfH = java.text.SimpleDateFormat("dd/M/yyyy")
        val currentDateH = sdfH.format(c.timeInMillis)
        val editHoyTodo = Editable.Factory.getInstance().newEditable(currentDateH)
        requireView().findViewById<EditText>(R.id.Fecha).setHint(editHoyTodo)
        requireView().findViewById<EditText>(R.id.Fecha).setOnClickListener {
            showDatePickerDialog()
        }
        // Opening the picker as soon as the field gains focus means the date is only ever entered
        // through the picker, not typed.
        requireView().findViewById<EditText>(R.id.Fecha).setOnFocusChangeListener { _, hasFocus ->
            if(hasFocus){
                hideKeyboard(this)
                showDatePickerDialog()
            }
        }




        requireView().findViewById<Button>(R.id.Submit).setOnClickListener {
            hideKeyboard(this)
            // month2C is one-based, as Results2 reads it, so Calendar.MONTH takes it less one.
            // Until a date is picked, day2C, month2C and year2C are still 0.
            val c: Calendar = Calendar.getInstance()
            c.set(Calendar.YEAR, year2C)
            c.set(Calendar.MONTH, month2C - 1)
            c.set(Calendar.DAY_OF_MONTH, day2C)
            c.set(Calendar.HOUR_OF_DAY, 0)
            c.set(Calendar.MINUTE, 0)
            c.set(Calendar.SECOND, 0)
            // The pattern matches the one in saveCal, so this string equals the fecha that
            // registrar stores; every value ends in "|00-00" because the time is midnight.
            val formatter = java.text.SimpleDateFormat("dd/MM/yyyy|HH-mm")
            val stringEvent = formatter.format(c.time)

            val dbHelper= DatabaseOperations(requireActivity().applicationContext)
            val db2 = dbHelper.readableDatabase
            // The cursor is opened before validation; in the duplicate branch it stays open so the
            // snackbar action can read the row later.
            val rs3 = db2.rawQuery("SELECT * FROM bdFechasCP WHERE fecha IS '"+stringEvent+"'", null)

            // Fecha is only filled by the picker listener, so a non-empty Fecha means a date was
            // chosen.
            if (requireView().findViewById<EditText>(R.id.iNombre).text.toString() != ""
                &&  requireView().findViewById<EditText>(R.id.Fecha).text.toString() != "") {

                // No stored event has this date, so the cursor is closed before saveCal, saveNom
                // and registrar run in that order.
                if (rs3.count == 0){
                    rs3.close()
                    dbHelper.close()
                    saveCal(view)
                    saveNom()
                    registrar()
                    requireView().findViewById<EditText>(R.id.Fecha).setText(clear)
                    requireView().findViewById<EditText>(R.id.iNombre).setText(clear)

                } else {
                    // Column 1 of the first matching row is parsed as the stored date and column 2
                    // is used as the event name.
                    rs3.moveToFirst()
                    val snackbar = Snackbar.make(
                            requireActivity().findViewById(android.R.id.content),
                                  "Ese evento ya está registrado", Snackbar.LENGTH_LONG
                                )
                                    .setAction("IR", object : View.OnClickListener {
                                        override fun onClick(it: View) {
                                            val formatter = java.text.SimpleDateFormat("dd/MM/yyyy|HH-mm")
                                            val evento2: Date = formatter.parse(rs3.getString(1))
                                            val now = Date()
                                            // Milliseconds since the stored date, e.g. midnight
                                            // two days ago seen at 10:00 gives 2·86400000 +
                                            // 36000000 = 208800000.
                                            val initialTime2 = now.time - evento2.time

                                            initialTimeC = initialTime2
                                            nombreC = rs3.getString(2)
                                            rs3.close()
                                            dbHelper.close()
                                            Navigation.findNavController(view).navigate(R.id.results2)
                                                }
                                            })
                                        snackbar.show()
                                    }



            } else {
                // The name is checked first, so when both fields are empty only the name toast
                // appears.
                if (requireView().findViewById<EditText>(R.id.iNombre).text.toString() == "") {
                    Toast.makeText(context, "Ingresa el nombre del evento", Toast.LENGTH_SHORT).show()
                } else if (requireView().findViewById<EditText>(R.id.iNombre).text.toString() != "" && requireView().findViewById<EditText>(R.id.Fecha).text.toString() == "") {
                    Toast.makeText(context, "Ingresa una fecha", Toast.LENGTH_SHORT).show()
                }
                rs3.close()
                dbHelper.close()
                        }
                    }
    }

    /**
     * Inserts nombreC as titulo and fechaGuardar as fecha, then reads back the row with that
     * fecha; the cursor is closed without its data being used.
     */
    fun registrar(){
        val dbHelper = DatabaseOperations(requireContext())
        val db = dbHelper.writableDatabase
        val registro = ContentValues()
        registro.put("titulo", nombreC)
        registro.put("fecha", fechaGuardar)
        db.insert("bdFechasCP", null, registro)
        db.close()

        val dbHelper2 = DatabaseOperations(requireActivity().applicationContext)
        val db2 = dbHelper2.readableDatabase
        val rs3 = db2.rawQuery("SELECT * FROM bdFechasCP WHERE fecha IS '"+fechaGuardar+"'", null)
        rs3.moveToFirst()
        rs3.close()
        db2.close()
    }


    internal fun saveNom(){
        nombreC = requireView().findViewById<EditText>(R.id.iNombre).text.toString()
    }

    /**
     * Rebuilds the same midnight Calendar as Submit and stores the elapsed milliseconds in
     * initialTimeC. Also stores the formatted date in fechaGuardar, which registrar later inserts.
     */
    internal fun saveCal(view : View) {
        val c: Calendar = Calendar.getInstance()
        c.set(Calendar.YEAR, year2C)
        c.set(Calendar.MONTH, month2C - 1)
        c.set(Calendar.DAY_OF_MONTH, day2C)
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        val evento = c.time
        val now = Date()
        val initialTime2 = now.time - evento.time

        initialTimeC = initialTime2
        val formatter = java.text.SimpleDateFormat("dd/MM/yyyy|HH-mm")
        val stringEvent = formatter.format(c.time)

        fechaGuardar = stringEvent

            // Navigation happens here, before saveNom and registrar run in the caller.
            Navigation.findNavController(view).navigate(R.id.results2)
    }

    /**
     * The picker opens on yearC, monthC and dayC, which are read once when HaceCuantoPaso is
     * loaded. Its listener writes the chosen date into the shared day2C, month2C and year2C.
     */
    private fun showDatePickerDialog() {
        val dpd = DatePickerDialog(requireContext(), DatePickerDialog.OnDateSetListener { _, mYear, mMonth, mDay ->
                val c : Calendar = Calendar.getInstance()
                c.set(Calendar.YEAR, mYear)
                c.set(Calendar.MONTH, mMonth)
                c.set(Calendar.DAY_OF_MONTH, mDay)
                // Calendar numbers Sunday as 1 and Saturday as 7, hence "1" maps to Domingo.
                var semana: String = c.get(Calendar.DAY_OF_WEEK).toString()
                when (semana) {
                    "1" -> semana = "Domingo"
                    "2" -> semana = "Lunes"
                    "3" -> semana = "Martes"
                    "4" -> semana = "Miércoles"
                    "5" -> semana = "Jueves"
                    "6" -> semana = "Viernes"
                    "7" -> semana = "Sábado"
                }
                // Shown as weekday, day/month/year with the month one-based, e.g. mMonth 0 is
                // displayed as 1.
                var fechaseleccion = "$semana, $mDay/${mMonth+1}/$mYear"
                requireView().findViewById<EditText>(R.id.Fecha).setText(fechaseleccion)
                day2C = mDay
                // Stored one-based, which is why Submit and saveCal subtract one before
                // Calendar.MONTH.
                month2C = mMonth + 1
                year2C = mYear
                hideKeyboard(this)
            }, yearC, monthC, dayC)

        dpd.setOnCancelListener {
            requireView().findViewById<EditText>(R.id.Fecha).isEnabled = true
        }

        // primerDia values 1 to 7 map to Monday through Sunday; any other value leaves the
        // picker's default first day.
        when(primerDia){

            1 -> dpd.datePicker.firstDayOfWeek = Calendar.MONDAY
            2 -> dpd.datePicker.firstDayOfWeek = Calendar.TUESDAY
            3 -> dpd.datePicker.firstDayOfWeek = Calendar.WEDNESDAY
            4 -> dpd.datePicker.firstDayOfWeek = Calendar.THURSDAY
            5 -> dpd.datePicker.firstDayOfWeek = Calendar.FRIDAY
            6 -> dpd.datePicker.firstDayOfWeek = Calendar.SATURDAY
            7 -> dpd.datePicker.firstDayOfWeek = Calendar.SUNDAY

        }
        // Only past dates can be picked, up to one day before today
        dpd.datePicker.maxDate = cC.time.time - 86400000
        dpd.show()
    }


    /**
     * Does nothing if the fragment has no view or is not attached to an activity; otherwise it
     * uses the fragment's root view for the window token.
     */
    fun hideKeyboard(fragment: Fragment) {
        fragment.view?.let { view ->
            fragment.activity?.let { activity ->
                hideKeyboard(
                    activity,
                    view
                )
            }
        }
    }

    fun hideKeyboard(activity: Activity) {
        hideKeyboard(
            activity,
            activity.currentFocus ?: View(
                activity
            )
        )
    }

    /**
     * Both other overloads end here; it asks the input method service to hide the soft keyboard
     * attached to the view's window, with no flags.
     */
    fun hideKeyboard(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(
            Activity.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            view.windowToken,
            0
        )
    }

    }
