// Plain stand-in for the platform class kd.bos.entity.property.PriceProp: a price field.
package kd.bos.entity.property;

public class PriceProp extends DecimalProp {
}
