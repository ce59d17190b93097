// Plain stand-in for the platform class kd.bos.dataentity.entity.DynamicObject: one data entity,
// its values held by property ordinal.
package kd.bos.dataentity.entity;

import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Object[] values;
    private final DataEntityState state = new DataEntityState();

    /**
     * Creates an entity with every field unset and every entry empty.
     */
    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.values = new Object[type.getProperties().size()];
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof ICollectionProperty) {
                DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) property).getItemType();
                values[property.getOrdinal()] = new DynamicObjectCollection(itemType, this);
            }
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /**
     * An unset field reads as its property's default.
     */
    public Object get(IDataEntityProperty property) {
        Object value = values[property.getOrdinal()];
        return value != null ? value : ((DynamicProperty) property).getDefaultValue();
    }

    public Object get(String name) {
        return get(property(name));
    }

    /**
     * Marks the field dirty, and business-changed when the value differs.
     */
    public void set(String name, Object value) {
        int ordinal = property(name).getOrdinal();
        if (!Objects.equals(values[ordinal], value)) {
            state.setBizChanged(ordinal);
        }
        state.setDirty(ordinal);
        values[ordinal] = value;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public Object getPkValue() {
        return type.getPrimaryKey() == null ? null : get(type.getPrimaryKey());
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        return property;
    }
}
