/*
 * Describes an entity type's schema, not its data, as name[...], listing each property by ordinal
 * and name. Reference properties add the extend name of the referenced type. Collection properties
 * add their class name and, recursively through buildType, the full description of their row type.
 * No ToStringOption is used here; the length cut happens only in TagValue.convToString.
 */
package kd.bos.entity.trace.tagval;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

class EntityTypeToString implements TagToString {

    @Override
    public String convToString(Object obj) {
        IDataEntityType type = (IDataEntityType) obj;
        return buildType(type);
    }

    private String buildType(IDataEntityType type) {
        StringBuilder sb = new StringBuilder();
        sb.append(type.getName()).append("[");
        // count only decides whether a separator goes before the property.
        int count = 0;
        for (IDataEntityProperty prop : type.getProperties()) {
            if (count > 0) {
                sb.append(", ");
            }
            if (prop instanceof IComplexProperty) {
                sb.append(buildComplexProp((IComplexProperty) prop));
            } else if (prop instanceof ICollectionProperty) {
                sb.append(buildCollectionProp((ICollectionProperty) prop));
            } else {
                sb.append(buildSimpleProp((ISimpleProperty) prop));
            }
            count++;
        }
        sb.append("]");
        return sb.toString();
    }

    private String buildSimpleProp(ISimpleProperty prop) {
        return String.format("{%s,%s}", prop.getOrdinal(), prop.getName());
    }

    private String buildComplexProp(IComplexProperty prop) {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(prop.getOrdinal()).append(",");
        sb.append(prop.getName()).append(",");
        IDataEntityType dType = prop.getComplexType();
        // With no complex type the entry ends in a bare comma, e.g. {3,customer,}.
        if (dType != null) {
            sb.append(dType.getExtendName());
        }
        sb.append("}");
        return sb.toString();
    }

    private String buildCollectionProp(ICollectionProperty prop) {
        StringBuilder sb = new StringBuilder();
        // Uses ", " separators, unlike the simple and reference forms, e.g. {5, ClassName, entry,
        // Row[...]}.
        sb.append("{").append(prop.getOrdinal()).append(", ");
        sb.append(prop.getClass().getSimpleName()).append(", ");
        sb.append(prop.getName()).append(", ");
        IDataEntityType dType = prop.getItemType();
        if (dType != null) {
            sb.append(buildType(dType));
        }
        sb.append("}");
        return sb.toString();
    }

}
