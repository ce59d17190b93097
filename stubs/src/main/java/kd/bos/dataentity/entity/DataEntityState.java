// Plain stand-in for the platform class kd.bos.dataentity.entity.DataEntityState: where an entity
// came from and which of its fields changed, as bit sets of property ordinals.
package kd.bos.dataentity.entity;

import java.util.BitSet;
import java.util.Map;

public class DataEntityState {

    private boolean fromDatabase;
    private boolean removedItems;
    private final BitSet bizChangeFlags = new BitSet();
    private final BitSet dirtyFlags = new BitSet();
    private PkSnapshotSet pkSnapshotSet;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    /**
     * Marks the entity as read from the database, with no field changed since.
     */
    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
        bizChangeFlags.clear();
        dirtyFlags.clear();
    }

    public long[] getBizChangeFlags() {
        return bizChangeFlags.toLongArray();
    }

    void setBizChanged(int ordinal) {
        bizChangeFlags.set(ordinal);
    }

    public long[] getDirtyFlags() {
        return dirtyFlags.toLongArray();
    }

    void setDirty(int ordinal) {
        dirtyFlags.set(ordinal);
    }

    public boolean getRemovedItems() {
        return removedItems;
    }

    void setRemovedItems(boolean removedItems) {
        this.removedItems = removedItems;
    }

    public PkSnapshotSet getPkSnapshotSet() {
        return pkSnapshotSet;
    }

    public void setPkSnapshotSet(PkSnapshotSet pkSnapshotSet) {
        this.pkSnapshotSet = pkSnapshotSet;
    }

    /**
     * Paging of entry rows by entry name. Entries are never paged here, so there is none.
     */
    public Map<String, EntryInfo> getEntryInfos() {
        return null;
    }
}
