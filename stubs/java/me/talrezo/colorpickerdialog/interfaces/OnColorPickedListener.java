/*
 * Stand-in for the colour picker library's listener (me.talrezo.colorpickerdialog), which no
 * registry serves: a small replacement written from the app's calls. See README.md, "Stand-ins".
 */
package me.talrezo.colorpickerdialog.interfaces;

/**
 * Told which colour the user picked in a picker of type T.
 */
public interface OnColorPickedListener<T> {
    void onColorPicked(T pickerView, int color);
}
