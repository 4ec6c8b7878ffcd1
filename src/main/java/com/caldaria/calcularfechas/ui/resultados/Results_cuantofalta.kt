/*
 * Holds the timer that Results replaces with a running countdown and later cancels; this initial
 * value has empty callbacks.
 */
package com.caldaria.calcularfechas.ui.resultados

import android.os.CountDownTimer

import com.caldaria.calcularfechas.ui.cuantofalta.initialTime

var contador: CountDownTimer = object : CountDownTimer(initialTime, 1000) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {}

}
