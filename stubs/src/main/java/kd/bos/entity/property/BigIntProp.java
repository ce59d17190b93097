// Plain stand-in for the platform class kd.bos.entity.property.BigIntProp: a long field.
package kd.bos.entity.property;

public class BigIntProp extends LongProp {
}
