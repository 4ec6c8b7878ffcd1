/*
 * Lists the events saved in the bdFechasCP table as BtnEvento rows and lets the user open, edit or
 * delete each one. onViewCreated reads every row and hands its id, stored date text and name to
 * nuevoBtn, which builds the row and packs those three values into its tag. A tap parses the tag
 * and fills the package-level values in ui.hacecuanto and ui.cuantofalta before navigating to
 * results2. A long press opens dialogo, which either loads the row into this file's top-level
 * variables and navigates to editFragment, or deletes the row and recreates the activity.
 * getTimePreview and getTimePrefix run the same elapsed-time calculation, returning the count and
 * its unit label respectively.
 */
package com.caldaria.calcularfechas.ui.saveevents

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.caldaria.calcularfechas.BtnEvento
import com.caldaria.calcularfechas.DatabaseOperations
import com.caldaria.calcularfechas.R
import com.caldaria.calcularfechas.ui.cuantofalta.fechaGuardar
import com.caldaria.calcularfechas.ui.hacecuanto.day2C
import com.caldaria.calcularfechas.ui.hacecuanto.initialTimeC
import com.caldaria.calcularfechas.ui.hacecuanto.month2C
import com.caldaria.calcularfechas.ui.hacecuanto.nombreC
import com.caldaria.calcularfechas.ui.hacecuanto.year2C

import java.text.SimpleDateFormat
import java.util.Date

/**
 * dialogo sets edit_idCP, edit_fecha_txtCP, edit_nombreCP and vieneDeSaveCP to the chosen row's
 * id, stored date text and name just before navigating to editFragment.
 */
var edit_idCP: Int = 0;
var vieneDeSaveCP = false;
var guardadoCP = true;
var idBtnCP = "";
var edit_fecha_txtCP: String = "";
var edit_nombreCP: String = "";

class EventosGuardados_CP : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_eventos_cp, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val helper = DatabaseOperations(requireContext())
        val c = helper.readableDatabase.rawQuery(
            "SELECT * FROM bdFechasCP",
            null
        )
        // With zero rows the layout is not cleared, so it keeps whatever the inflated XML put in
        // it.
        if (c.count != 0) {
            requireView().findViewById<LinearLayout>(R.id.eventslayoutCP).removeAllViews();
            while (c.moveToNext()) {
                // Stored dates use the form dd/MM/yyyy|HH-mm, where the pipe and dash are literal
                // characters. For example, "05/03/2024|14-30" is shown as "05/3/2024 14:30".
                val evento = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(c.getString(1))
                val display =
                    SimpleDateFormat("dd/M/yyyy HH:mm").format(evento.getTime())
                nuevoBtn(c.getString(0), c.getString(1), c.getString(2), display, view);
                //c.getString(0) ID | c.getString(1) FECHA | c.getString(2) NOMBRE EVENTO
            }
        }
        c.close()
        helper.close()

    }

    /**
     * Dialog item 0 opens the event for editing and item 1 deletes it. Both read the row id from
     * the first pipe-separated field of the button's tag.
     */
    fun dialogo(btn: LinearLayout, v: View) {
        val dialogBuilder1 = AlertDialog.Builder(requireContext())

        dialogBuilder1.setTitle(resources.getString(R.string.elegir))
            .setItems(R.array.dialogo, DialogInterface.OnClickListener { _, which ->
                when (which) {
                    0 -> {
                        // This local variable shadows the top-level idBtnCP, so the top-level
                        // value is not changed here.
                        var idBtnCP: Int =
                            btn.getTag().toString().split("|")
                                .get(0).toInt();
                        var helper = DatabaseOperations(requireContext())
                        var c = helper.readableDatabase;
                        var data = c.rawQuery(
                            "SELECT * FROM bdFechasCP WHERE _id=" + idBtnCP,
                            null
                        )
                        data.moveToFirst();

                        edit_fecha_txtCP = data.getString(1);
                        edit_nombreCP = data.getString(2);
                        edit_idCP = idBtnCP;
                        data.close()
                        vieneDeSaveCP = true

                        Navigation.findNavController(v).navigate(R.id.editFragment);
                    }

                    1 -> {


                        val data: List<String> =
                            btn.getTag().toString().split("|");
                        var helper = DatabaseOperations(requireContext())
                        var c = helper.readableDatabase;
                        // Matches on _id, so only the chosen row is removed.
                        c.delete(
                            "bdFechasCP",
                            "_id=?", arrayOf(data.get(0))
                        );
                        // Recreating the activity rebuilds this fragment, so onViewCreated queries
                        // the table again and the deleted row no longer appears.
                        requireActivity().recreate()

                    }
                }
            })
            .setNegativeButton(
                resources.getString(android.R.string.cancel)
            ) { dialog, _ -> dialog.dismiss() }
        val alertDialog: AlertDialog = dialogBuilder1.create()
        alertDialog.show()
    }

    /**
     * Builds one row for an event: the name as title, the formatted date as subtitle, and the
     * elapsed count and unit from the two time helpers.
     */
    fun nuevoBtn(
        id: String,
        fecha: String,
        titulo: String,
        subtitulo: String,
        v: View
    ) {
        val ln: BtnEvento = BtnEvento(requireContext(), null);
        ln.setTitle(titulo);
        ln.setSubtitle(subtitulo);
        ln.setLeftTime(getTimePreview(fecha));
        ln.setLeftTimePrefix(getTimePrefix(fecha));
        // The stored date itself contains a pipe, so the tag really has four fields: id, date,
        // time and name. For example, "7|05/03/2024|14-30|Boda".
        ln.setTag(id + "|" + fecha + "|" + titulo); //ID - FECHA - NOMBRE
        requireView().findViewById<LinearLayout>(R.id.eventslayoutCP)
            .addView(ln);

        ln.setOnLongClickListener(View.OnLongClickListener {

                dialogo(it as LinearLayout, v);

            // Returning true consumes the long press, so no click follows it.
            return@OnLongClickListener true

        });

        ln.setOnClickListener(View.OnClickListener {
            val data: List<String> =
                it.getTag().toString().split("|", limit = 4);
            val fecha: String = data.get(1) + "|" + data.get(2);
            fechaGuardar = fecha;
            val evento = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(fechaGuardar)
            year2C =
                SimpleDateFormat("yyyy").format(evento).toInt();

            month2C =
                SimpleDateFormat("MM").format(evento).toInt()
            day2C = SimpleDateFormat("dd").format(evento).toInt()
            val presentTime = Date()
            // Milliseconds from the event to now; this is positive when the event lies in the
            // past.
            initialTimeC = presentTime.time - evento.time;
            nombreC = data.get(3)
            idBtn = data.get(0);
            vieneDeSave = true;
            Navigation.findNavController(v).navigate(R.id.results2);

        })

    }

    /**
     * Converts dp to pixels, truncating the result; at density 2.625, 16 dp gives 42.
     */
    fun dp(dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }

    /**
     * Returns the largest nonzero elapsed unit as a number string, in the order years, months,
     * days, hours, minutes, seconds. getTimePrefix repeats this calculation to pick the matching
     * label.
     */
    fun getTimePreview(fecha: String): String {
        val anioActualP: Int =
            SimpleDateFormat("yyyy").format(Date()).toInt();

        val mesActualP: Int = SimpleDateFormat("M").format(Date()).toInt();

        val diaActualP: Int = SimpleDateFormat("dd").format(Date()).toInt();


        val evento: Date = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(fecha);

        val year2C: Int =
            SimpleDateFormat("yyyy").format(evento).toInt();

        val month2C: Int =
            SimpleDateFormat("MM").format(evento).toInt();

        val day2C: Int =
            SimpleDateFormat("dd").format(evento).toInt();
        val presentTime = Date()

        val initialTimeC: Long = presentTime.getTime() - evento.getTime()

        val segundos = SimpleDateFormat("ss").format(Date()).toInt()
        val minutos = SimpleDateFormat("mm").format(Date()).toInt()
        val horas = SimpleDateFormat("hh").format(Date()).toInt()

        Log.d("segundos", segundos.toString())
        Log.d("minutos", minutos.toString())
        Log.d("horas", horas.toString())

        // initialTimeC already runs up to now, time of day included.
        val seghoy = (initialTimeC / 1000);
        Log.d("time", seghoy.toString())

        // Seconds, minutes, hours and days come from the millisecond difference by integer
        // division. For example, 90,061,000 ms gives 90061 s, 1501 min, 25 h and 1 day.
        val minhoy = ((initialTimeC / 1000) / 60);

        val horashoy = (minhoy / 60).toInt()


        val diashoy = (horashoy / 24)


        // Calendar years: the year difference, minus one if this year's anniversary has not been
        // reached yet.
        var añoshoy = (anioActualP - year2C);
        // Months across more than one year are years times 12 plus the month difference. The
        // same-year and previous-year branches produce the same value as this general formula.
        var meseshoy = (añoshoy * 12) + mesActualP - month2C;
        if (anioActualP == year2C) {
            meseshoy = mesActualP - month2C;
        } else if ((anioActualP - 1 == year2C)) {
            meseshoy = (12 - month2C + mesActualP);
        }

        // Encoding month and day as month*100+day makes the comparison one integer check. For
        // example, 10 March is 310, which is less than 15 August at 815.
        if ((mesActualP * 100 + diaActualP < month2C * 100 + day2C)) {
            añoshoy -= 1;
        }
        // Example: an event on 15/08/2022 checked on 10/03/2024 gives años 2-1=1 and meses
        // 24+3-8=19, minus 1 for the unreached day, which is 18. The result is "1".
        if ((day2C > diaActualP)) {
            meseshoy -= 1;
        }



        if (añoshoy != 0) {
            return añoshoy.toString()
        } else if (meseshoy != 0) {
            return meseshoy.toString()
        } else if (diashoy != 0) {
            return diashoy.toString()
        } else if (horashoy != 0) {
            return horashoy.toString()
        } else if (minhoy != 0L) {
            return minhoy.toString()
        }
        return seghoy.toString()


    }

    /**
     * Repeats getTimePreview's calculation step for step and returns the unit label for the same
     * branch, so the label matches the number shown beside it.
     */
    fun getTimePrefix(fecha: String): String {
        val anioActualP: Int = SimpleDateFormat("yyyy").format(Date()).toInt();

        val mesActualP: Int = SimpleDateFormat("M").format(Date()).toInt();

        val diaActualP: Int = SimpleDateFormat("dd").format(Date()).toInt();

        val evento: Date = SimpleDateFormat("dd/MM/yyyy|HH-mm").parse(fecha);
        val year2C: Int =
            SimpleDateFormat("yyyy").format(evento).toInt();

        val month2C: Int =
            SimpleDateFormat("MM").format(evento).toInt();

        val day2C: Int =
            SimpleDateFormat("dd").format(evento).toInt();
        val presentTime = Date()

        val initialTimeC: Long = presentTime.getTime() - evento.getTime()

        val segundos = SimpleDateFormat("ss").format(Date()).toInt()
        val minutos = SimpleDateFormat("mm").format(Date()).toInt()
        val horas = SimpleDateFormat("hh").format(Date()).toInt()

        Log.d("segundos", segundos.toString())
        Log.d("minutos", minutos.toString())
        Log.d("horas", horas.toString())

        val seghoy = (initialTimeC / 1000);
        Log.d("time", seghoy.toString())

        val minhoy = ((initialTimeC / 1000) / 60);

        val horashoy = (minhoy / 60).toInt()


        val diashoy = (horashoy / 24)


        var añoshoy = (anioActualP - year2C);
        var meseshoy = (añoshoy * 12) + mesActualP - month2C;

        if (anioActualP == year2C) {
            meseshoy = mesActualP - month2C;
        } else if ((anioActualP - 1 == year2C)) {
            meseshoy = (12 - month2C + mesActualP);
        }

        if ((mesActualP * 100 + diaActualP < month2C * 100 + day2C)) {
            añoshoy -= 1;
        }
        if ((day2C > diaActualP)) {
            meseshoy -= 1;
        }




        // The singular resource is used only when the count is exactly 1; every other nonzero
        // count takes the plural.
        if (añoshoy != 0) {
            return if (añoshoy == 1) {
                resources.getString(R.string.año);

            } else {
                resources.getString(R.string.años);

            }


        } else if (meseshoy != 0) {
            return if (meseshoy == 1) {
                resources.getString(R.string.mes);

            } else {
                resources.getString(R.string.meses);

            }
        } else if (diashoy != 0) {
            return if (diashoy == 1) {
                resources.getString(R.string.dia);

            } else {
                resources.getString(R.string.dias);

            }
        } else if (horashoy != 0) {
            return if (horashoy == 1) {
                resources.getString(R.string.hora);
            } else {
                resources.getString(R.string.horas);
            }
        } else if (minhoy != 0L) {
            return if (minhoy == 1L) {
                resources.getString(R.string.minuto);

            } else {
                resources.getString(R.string.minutos);

            }
        } else {
            // This is reached when every larger unit is zero, so under a minute has passed. The
            // plural seconds label is used even for one second.
            return (resources.getString(R.string.segundos))
        }

    }
}
