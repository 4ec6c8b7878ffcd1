/*
 * A compound view that inflates btn_evento into itself, fills its title and subtitle from the
 * tituloEvento and subtituloEvento XML attributes, and offers setters that change those two texts
 * and the two left-time texts later.
 */
package com.caldaria.calcularfechas

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

class BtnEvento: LinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.btn_evento, this)

        val tituloView = findViewById<TextView>(R.id.titulo)
        val subtituloView = findViewById<TextView>(R.id.subtitulo)

        // The typed array is recycled once both strings are read; an absent attribute gives null,
        // which leaves that TextView empty.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.BtnEvento)
        tituloView.text = attributes.getString(R.styleable.BtnEvento_tituloEvento)
        subtituloView.text = attributes.getString(R.styleable.BtnEvento_subtituloEvento)

        attributes.recycle()
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.titulo).text = title
    }
    fun setSubtitle(subtitle: String) {
        findViewById<TextView>(R.id.subtitulo).text = subtitle
    }

    fun setLeftTime(timeLeft: String) {
        findViewById<TextView>(R.id.leftTime).text = timeLeft
    }

    fun setLeftTimePrefix(prefix: String) {
        findViewById<TextView>(R.id.leftTimeP).text = prefix
    }

}
