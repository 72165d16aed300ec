package com.brilezo.gallegoFalcon.JD.UI;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Botón de herramienta que muestra si es la herramienta elegida.
 */
public class Switch extends AppCompatTextView {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marca el botón: 1 elegido (opaco), 0 no elegido (atenuado).
     */
    public void setActual(int actual) {
        setAlpha(actual == 1 ? 1f : 0.4f);
    }
}
