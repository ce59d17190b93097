// Plain stand-in for the platform class kd.bos.form.control.Control: a control of a form, known by
// its key.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Control {

    private String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * Host part: a click, passed to the click listeners with this control as source.
     */
    public void fireClick() {
        fire(clickListeners);
    }

    protected void fire(List<ClickListener> listeners) {
        for (ClickListener listener : new ArrayList<>(listeners)) {
            listener.click(new EventObject(this));
        }
    }
}
