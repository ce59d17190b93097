// Plain stand-in for the platform class kd.bos.form.BindingContext: a data entity to bind.
package kd.bos.form;

import kd.bos.dataentity.metadata.IDataEntityType;

public class BindingContext {

    private final IDataEntityType dataEntityType;
    private final Object dataEntity;
    private final int rowIndex;

    public BindingContext(IDataEntityType dataEntityType, Object dataEntity, int rowIndex) {
        this.dataEntityType = dataEntityType;
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
    }

    public IDataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public Object getDataEntity() {
        return dataEntity;
    }
}
