@file:JvmName("ResultsWindgetKt")

package com.caldaria.calcularfechas

import android.os.CountDownTimer

/**
 * Zero-length timer with empty callbacks, so contador has a value before ResultsWindget assigns a
 * running one.
 */
var contador: CountDownTimer = object : CountDownTimer(0, 1000) {
    override fun onFinish() {}

    override fun onTick(millisUntilFinished: Long) {}
}
