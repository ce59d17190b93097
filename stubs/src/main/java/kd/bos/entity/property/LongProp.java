// Plain stand-in for the platform class kd.bos.entity.property.LongProp: a long field, 0 when unset.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class LongProp extends DynamicSimpleProperty {

    @Override
    protected Object getEmptyValue() {
        return 0L;
    }
}
