// Plain stand-in for the platform interface kd.bos.dataentity.metadata.IDataEntityType.
package kd.bos.dataentity.metadata;

import java.util.List;

public interface IDataEntityType {

    String getName();

    String getExtendName();

    List<IDataEntityProperty> getProperties();
}
