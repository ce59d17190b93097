// Plain stand-in for the platform class kd.bos.entity.property.DateTimeProp: a date and time field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DateTimeProp extends DynamicSimpleProperty {
}
