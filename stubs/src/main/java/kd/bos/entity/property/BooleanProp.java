// Plain stand-in for the platform class kd.bos.entity.property.BooleanProp: a check box, false when unset.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BooleanProp extends DynamicSimpleProperty {

    @Override
    protected Object getEmptyValue() {
        return Boolean.FALSE;
    }
}
