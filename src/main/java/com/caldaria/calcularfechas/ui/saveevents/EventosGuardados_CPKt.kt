@file:JvmName("EventosGuardados_CPKt")

package com.caldaria.calcularfechas.ui.saveevents

/**
 * Shared across fragments; the edit_ values are set before navigating to the edit screen.
 */
var edit_idCP: Int = 0;
var vieneDeSaveCP = false;
var guardadoCP = true;
var idBtnCP = "";
var edit_fecha_txtCP: String = "";
var edit_nombreCP: String = "";
