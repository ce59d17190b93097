// Plain stand-in for the platform interface kd.bos.entity.datamodel.IDataModel: a form's data.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    Object getValue(String name);

    /**
     * A field of the entry that holds it, in that row; a header field ignores the row.
     */
    Object getValue(String name, int rowIndex);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);

    DynamicObject getDataEntity(boolean includeEntry);

    /**
     * -1 when no row is selected.
     */
    int getEntryCurrentRowIndex(String entryKey);

    /**
     * Appends the rows and returns their indexes.
     */
    int[] batchCreateNewEntryRow(String entryKey, int count);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    int getEntryRowCount(String entryKey);

    void deleteEntryData(String entryKey);

    void beginInit();

    void endInit();

    /**
     * The header or entry property of that name, or null.
     */
    IDataEntityProperty getProperty(String name);

    MainEntityType getDataEntityType();
}
