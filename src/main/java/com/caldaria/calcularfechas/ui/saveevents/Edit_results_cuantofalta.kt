/*
 * Shared state: the countdown that EditResults replaces and cancels, which starts as an idle
 * timer, and a flag that EditResults sets when it is created.
 */
package com.caldaria.calcularfechas.ui.saveevents

import android.os.CountDownTimer
import com.caldaria.calcularfechas.ui.cuantofalta.initialTime

var contador: CountDownTimer = object : CountDownTimer(initialTime, 1000) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {}
}
var vieneDeditR: Boolean = false
