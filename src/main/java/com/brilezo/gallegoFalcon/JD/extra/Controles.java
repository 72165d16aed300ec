package com.brilezo.gallegoFalcon.JD.extra;

import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.brilezo.gallegoFalcon.JD.R;
import com.brilezo.gallegoFalcon.JD.UI.Switch;
import com.brilezo.gallegoFalcon.JD.activity.Main;

/**
 * Clase para controlar los botones de interacción de la app.
 */
public class Controles {

    /**
     * The activity gets every control event through its control method.
     */
    private final Main main;
    private final AppCompatSeekBar sizer;
    private final AppCompatTextView viewSize;
    private final Switch eraser;
    private final Switch pen;

    /**
     * Herramienta seleccionada (0 borrador, 1 lápiz)
     */
    private int selectedTool = 1;
    /**
     * Color seleccionado
     */
    private int selectedColor = 0;

    /**
     * Wires every control to one listener, so all clicks go through event() and reach the
     * activity.
     */
    public Controles(Main main) {
        this.main = main;

        ControlClickListener controlListener = new ControlClickListener();

        eraser = main.findViewById(R.id.buttonEraser);
        eraser.setOnClickListener(controlListener);

        pen = main.findViewById(R.id.buttonPen);
        pen.setOnClickListener(controlListener);

        LinearLayoutCompat share = main.findViewById(R.id.buttonShare);
        share.setOnClickListener(controlListener);

        LinearLayoutCompat save = main.findViewById(R.id.buttonSave);
        save.setOnClickListener(controlListener);

        LinearLayoutCompat clear = main.findViewById(R.id.buttonClear);
        clear.setOnClickListener(controlListener);

        LinearLayoutCompat security = main.findViewById(R.id.buttonSecurity);
        security.setOnClickListener(controlListener);

        AppCompatImageView close = main.findViewById(R.id.buttonClose);
        close.setOnClickListener(controlListener);

        Switch more = main.findViewById(R.id.buttonMore);
        more.setOnClickListener(controlListener);

        sizer = main.findViewById(R.id.tamano);
        // Set before the listener is registered, so this starting value of 10px sends no event to
        // the activity during construction.
        sizer.setProgress(9);
        sizer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                event(R.id.tamano);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Assigned after the seek bar listener is registered, so a progress change before this
        // line would hit a null text view.
        viewSize = main.findViewById(R.id.tamanoPincel);
    }

    /**
     * Devuelve el color seleccionado
     */
    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Selecciona el color
     *
     * @param selectedColor El color seleccionado
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        setBackground();
    }

    /**
     * Devuelve la herramienta seleccionada
     */
    public int getSelectedTool() {
        return selectedTool;
    }

    /**
     * Selecciona la herramienta
     *
     * @param selectedTool La herramienta seleccionada
     */
    public void setSelectedTool(int selectedTool) {
        // Only 0 (eraser) and 1 (pen) are accepted; any other value is ignored without notifying
        // the activity.
        if (selectedTool == 0) {
            event(R.id.buttonEraser);
        } else if (selectedTool == 1) {
            event(R.id.buttonPen);
        }
    }

    /**
     * Devuelve el grosor del lápiz
     *
     * @return Valor del grosor del lápiz en px
     */
    public int getWidth() {
        // Progress starts at 0, so this adds one to keep the width at least 1px; progress 9 gives
        // 10px.
        return sizer.getProgress() + 1;
    }

    /**
     * Takes a width in px; for example, a width of 5 becomes progress 4.
     */
    public void setWidth(int width) {
        sizer.setProgress(width - 1);
        // Called explicitly so the label and the activity update even when the value does not
        // change. When it does change, the listener also fires, so the activity may receive tamano
        // twice.
        event(R.id.tamano);
    }

    /**
     * Se ejecuta cada vez que cambia el color
     */
    private void setBackground() {
        // Only the pen button shows the colour, and the activity is not notified.
        pen.setBackgroundColor(selectedColor);
    }

    /**
     * Controla los eventos de los controles y los notifica a la actividad.
     */
    private void event(int id) {
        // State and button highlights are updated before notifying, so the activity already sees
        // the new tool. Other ids only pass through.
        if (id == R.id.buttonEraser) {
            eraser.setActual(1);
            pen.setActual(0);
            selectedTool = 0; // Borrar
        } else if (id == R.id.buttonPen) {
            eraser.setActual(0);
            pen.setActual(1);
            selectedTool = 1; // Lápiz
        } else if (id == R.id.tamano) {
            viewSize.setText(sizer.getProgress() + 1 + "px");
        }

        main.control(id);
    }

    /**
     * Clase con la implementación de los controles a cada acción
     */
    private class ControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            event(view.getId());
        }

    }

}
