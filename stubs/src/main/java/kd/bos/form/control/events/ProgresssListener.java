// Plain stand-in for the platform interface kd.bos.form.control.events.ProgresssListener (the
// platform's spelling).
package kd.bos.form.control.events;

public interface ProgresssListener {

    void onProgress(ProgressEvent evt);
}
