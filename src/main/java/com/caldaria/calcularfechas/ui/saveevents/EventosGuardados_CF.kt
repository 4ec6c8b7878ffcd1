/*
 * Top-level state carrying a selected saved event to other screens.
 */
package com.caldaria.calcularfechas.ui.saveevents

var vieneDeSave:Boolean=false
var guardado:Boolean=true
var idBtn:String=""

var edit_fecha_txt:String=""
var edit_nombre:String=""
var edit_alarma:Int=0
var edit_repet:String=""
var edit_id:Int=0
