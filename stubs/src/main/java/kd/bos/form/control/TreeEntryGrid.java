// Plain stand-in for the platform class kd.bos.form.control.TreeEntryGrid: an entry grid shown as a tree.
package kd.bos.form.control;

public class TreeEntryGrid extends EntryGrid {

    private boolean collapse;

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public boolean isCollapse() {
        return collapse;
    }
}
