// Plain stand-in for the platform interface kd.bos.dataentity.metadata.IComplexProperty: a field
// that refers to another DynamicObject.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {

    IDataEntityType getComplexType();
}
