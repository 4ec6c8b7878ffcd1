/*
 * Stand-in for the colour picker library's dialog (me.talrezo.colorpickerdialog), which no
 * registry serves: a small replacement written from the app's calls. It shows the preset colours
 * as swatches and hands the one the user taps to the listener. See README.md, "Stand-ins".
 */
package me.talrezo.colorpickerdialog.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import me.talrezo.colorpickerdialog.interfaces.OnColorPickedListener;

public class ColorPickerDialog extends DialogFragment {
    private String title;
    private int cornerRadiusPx;
    private boolean alphaEnabled = true;
    private int[] presets = new int[0];
    private int theme;
    private OnColorPickedListener<ColorPickerDialog> listener;

    public ColorPickerDialog withTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialog withCornerRadiusPx(int cornerRadiusPx) {
        this.cornerRadiusPx = cornerRadiusPx;
        return this;
    }

    public ColorPickerDialog withAlphaEnabled(boolean alphaEnabled) {
        this.alphaEnabled = alphaEnabled;
        return this;
    }

    public ColorPickerDialog withPresets(int... presets) {
        this.presets = presets;
        return this;
    }

    public ColorPickerDialog withTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public ColorPickerDialog withListener(OnColorPickedListener<ColorPickerDialog> listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(requireContext());
        grid.setColumnCount(4);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        int margin = size / 6;
        grid.setPadding(margin, margin, margin, margin);
        for (int preset : presets) {
            // Without alpha, every colour is handed on opaque.
            final int color = alphaEnabled ? preset : preset | 0xFF000000;
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(color);
            swatch.setCornerRadius(cornerRadiusPx);
            swatch.setStroke(2, Color.GRAY);
            View view = new View(requireContext());
            view.setBackground(swatch);
            view.setTag(color);
            view.setOnClickListener(v -> {
                if (listener != null) listener.onColorPicked(this, color);
                dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(view, params);
        }
        return new AlertDialog.Builder(requireContext(), theme)
                .setTitle(title)
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
