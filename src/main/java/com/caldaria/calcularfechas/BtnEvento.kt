package com.caldaria.calcularfechas

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Compound view that inflates btn_evento into itself, so titulo, subtitulo, leftTime and leftTimeP
 * are found as children of this layout.
 */
class BtnEvento: LinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.btn_evento, this)

        val textMainView = findViewById<TextView>(R.id.titulo)
        val textMainView2 = findViewById<TextView>(R.id.subtitulo)

        // Must be paired with recycle() below. An unset attribute yields null, which leaves that
        // TextView empty.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.BtnEvento)
        // Índices del styleable BtnEvento: 1 = título, 0 = subtítulo
        textMainView.text = attributes.getString(1)
        textMainView2.text = attributes.getString(0)

        attributes.recycle()
    }

    fun setTitle(title: String) {
        val textMainView = findViewById<TextView>(R.id.titulo)
        textMainView.text = title
    }
    fun setSubtitle(subtitle: String) {
        val textMainView2 = findViewById<TextView>(R.id.subtitulo)
        textMainView2.text = subtitle
    }

    fun setLeftTime(timeLeft: String) {
        val textMainView3 = findViewById<TextView>(R.id.leftTime)
        textMainView3.text = timeLeft
    }

    fun setLeftTimePrefix(prefix: String) {
        val textMainView4 = findViewById<TextView>(R.id.leftTimeP)
        textMainView4.text = prefix
    }

}
