// Plain stand-in for the platform class kd.bos.entity.property.IntegerProp: an integer field, 0 when unset.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class IntegerProp extends DynamicSimpleProperty {

    @Override
    protected Object getEmptyValue() {
        return 0;
    }
}
