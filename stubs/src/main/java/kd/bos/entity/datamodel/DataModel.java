// Plain stand-in for the platform class kd.bos.entity.datamodel.DataModel: one data entity and the
// current row of each entry. It fires no change events.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class DataModel implements IDataModel {

    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public DataModel(MainEntityType type) {
        dataEntity = new DynamicObject(type);
    }

    /**
     * Engine part: replaces the data entity.
     */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // includeEntry is ignored in this stub, and the same whole entity comes back either way,
        // entry rows included; the platform model uses the flag to say whether entry rows are
        // loaded into the returned entity.
        return dataEntity;
    }

    @Override
    public DynamicProperty getProperty(String name) {
        DynamicProperty property = getDataEntityType().getProperty(name);
        for (IDataEntityProperty entry : getDataEntityType().getProperties()) {
            if (property == null && entry instanceof EntryProp) {
                property = ((EntryProp) entry).getItemType().getProperty(name);
            }
        }
        return property;
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        return owner(name, rowIndex).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    /**
     * A plain value of a BasedataProp becomes a reference with that primary key.
     */
    @Override
    public void setValue(String name, Object value, int rowIndex) {
        DynamicProperty property = getProperty(name);
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = ((BasedataProp) property).createReference(value);
        }
        owner(name, rowIndex).set(name, value);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, -1);
    }

    /**
     * Host part: selects the entry's current row.
     */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    /**
     * Each new row gets seq = row index + 1 where its type has seq.
     */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = rows(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            indexes[i] = rows.size();
            if (row.getDynamicObjectType().getProperty("seq") != null) {
                row.set("seq", rows.size() + 1);
            }
            rows.add(row);
        }
        return indexes;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return rows(entryKey).get(rowIndex);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return rows(entryKey).size();
    }

    /**
     * Clears the rows; no row is current afterwards.
     */
    @Override
    public void deleteEntryData(String entryKey) {
        rows(entryKey).clear();
        currentRows.remove(entryKey);
    }

    /**
     * Empty in this stub. In the platform model, values set between beginInit and endInit raise no
     * change events.
     */
    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    private DynamicObjectCollection rows(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /**
     * The header for a header field, else the row of the entry holding the field.
     */
    private DynamicObject owner(String name, int rowIndex) {
        if (getDataEntityType().getProperty(name) == null) {
            for (IDataEntityProperty entry : getDataEntityType().getProperties()) {
                if (entry instanceof EntryProp && ((EntryProp) entry).getItemType().getProperty(name) != null) {
                    return getEntryRowEntity(entry.getName(), rowIndex);
                }
            }
        }
        return dataEntity;
    }
}
