/*
 * Holds the counters that Results2 resets and updates on each tick, plus the current year, month
 * ("M", so 1 to 12) and day, each read once from the clock.
 */
package com.caldaria.calcularfechas.ui.resultados2

import java.text.SimpleDateFormat
import java.util.Date

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

var biciesto : Int = 0
var seghoy: Long = 0
var minhoy: Long = 0
var horashoy: Int = 0
var diashoy: Int = 0
var meseshoy: Int = 0
var añoshoy: Int = 0

val sdf = SimpleDateFormat("yyyy")
val añoActual = sdf.format(Date()).toInt()

val sdf2 = SimpleDateFormat("M")
val mesActual = sdf2.format(Date()).toInt()

val sdf3 = SimpleDateFormat("dd")
val diaActual = sdf3.format(Date()).toInt()
