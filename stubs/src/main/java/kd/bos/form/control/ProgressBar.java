// Plain stand-in for the platform class kd.bos.form.control.ProgressBar: while started, each tick
// goes to its progress listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    private final List<ProgresssListener> progressListeners = new ArrayList<>();
    private boolean started;

    public void addProgressListener(ProgresssListener listener) {
        progressListeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Host part: one tick, ignored when not started.
     */
    public void fireProgress() {
        for (ProgresssListener listener : new ArrayList<>(progressListeners)) {
            if (started) {
                listener.onProgress(new ProgressEvent(this));
            }
        }
    }
}
