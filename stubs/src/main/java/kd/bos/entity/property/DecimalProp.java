// Plain stand-in for the platform class kd.bos.entity.property.DecimalProp: a decimal field, 0 when unset.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DecimalProp extends DynamicSimpleProperty {

    @Override
    protected Object getEmptyValue() {
        return BigDecimal.ZERO;
    }
}
