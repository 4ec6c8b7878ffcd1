/*
 * Package-level mutable state for the countdown screen: today's date, a second date, time, alarm,
 * name, weekday and repeat values.
 */
package com.caldaria.calcularfechas.ui.cuantofalta

import java.util.Calendar

var initialTime: Long = 0
var contadorActivo: Int = 0
/**
 * Captured once when first accessed; later changes to the date are not reflected.
 */
var c: Calendar = Calendar.getInstance()
var year = c.get(Calendar.YEAR)
var day = c.get(Calendar.DAY_OF_MONTH)
var month = c.get(Calendar.MONTH)
var day2 = 0
var month2 = 0
var year2 = 0
var timeH = 0
var timeM = 0
var alarma = 0
var fechaGuardar = ""
var nombre = ""
var semana = ""
var repetir = "Nunca"
