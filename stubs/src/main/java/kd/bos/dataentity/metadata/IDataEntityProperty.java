// Plain stand-in for the platform interface kd.bos.dataentity.metadata.IDataEntityProperty.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();

    /**
     * The property's index in its type.
     */
    int getOrdinal();

    /**
     * The value of this property in the given DynamicObject.
     */
    Object getValueFast(Object dataEntity);
}
