/*
 * Shared top-level state: startup date parts, the picked date (0 until chosen), elapsed time,
 * event name and countdown flag.
 */
package com.caldaria.calcularfechas.ui.hacecuanto

import java.util.Calendar

var cC : Calendar = Calendar.getInstance()
var dayC : Int = cC.get(Calendar.DAY_OF_MONTH)
var day2C : Int = 0
var monthC : Int = cC.get(Calendar.MONTH)
var month2C : Int = 0
var yearC : Int = cC.get(Calendar.YEAR)
var year2C : Int = 0
var initialTimeC : Long = 0
var countDownTextC : String = ""
var contadorActivoC : Int = 0
var nombreC : String = ""
