// Plain stand-in for the platform interface kd.bos.form.control.events.ItemClickListener.
package kd.bos.form.control.events;

public interface ItemClickListener {

    void itemClick(ItemClickEvent evt);
}
