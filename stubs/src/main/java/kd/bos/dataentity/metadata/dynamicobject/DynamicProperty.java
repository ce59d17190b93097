// Plain stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicProperty:
// the base of every property, with its name, column and default.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class DynamicProperty implements IDataEntityProperty {

    private String name;
    private String alias;
    private LocaleString displayName;
    private int ordinal;
    private boolean dbIgnore;
    private Object defValue;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The column name: the alias, else "f" and the name.
     */
    public String getAlias() {
        return alias != null ? alias : "f" + name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /**
     * A property that no column holds.
     */
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    /**
     * The value that an unset field reads as: DefValue, else the property type's empty value.
     */
    public Object getDefaultValue() {
        return defValue != null ? defValue : getEmptyValue();
    }

    protected Object getEmptyValue() {
        return null;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(this);
    }
}
