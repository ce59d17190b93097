// Plain stand-in for the platform class kd.bos.entity.property.CreateDateProp: the creation time.
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
}
