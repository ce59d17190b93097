// Plain stand-in for the platform class kd.bos.form.field.TextEdit: a text field with a button.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public class TextEdit extends Control {

    private final List<ClickListener> buttonClickListeners = new ArrayList<>();

    public void addButtonClickListener(ClickListener listener) {
        buttonClickListeners.add(listener);
    }

    /**
     * Host part: a click on the field's button, with this control as source.
     */
    public void fireButtonClick() {
        fire(buttonClickListeners);
    }
}
