// Plain stand-in for the platform class kd.bos.entity.property.ModifyDateProp: the last modification time.
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
}
