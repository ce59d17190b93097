// Plain stand-in for the platform interface kd.bos.dataentity.metadata.ICollectionProperty: an
// entry, a collection of rows.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {

    IDataEntityType getItemType();
}
