@file:JvmName("MainActivityKt")

package com.caldaria.calcularfechas

var tema = false
/**
 * Set from the WEEK preference (1..7). formato is set from HORAS, which defaults to true.
 */
var primerDia = 1
var formato: Boolean = true
