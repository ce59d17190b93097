// Plain stand-in for the platform class kd.bos.dataentity.entity.DynamicObjectCollection: the rows
// of one entry.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObjectType itemType;
    private final transient DynamicObject parent;

    public DynamicObjectCollection(DynamicObjectType itemType, DynamicObject parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    /**
     * Removing rows is recorded in the owner's state.
     */
    @Override
    public void clear() {
        if (!isEmpty()) {
            parent.getDataEntityState().setRemovedItems(true);
        }
        super.clear();
    }
}
