/*
 * Formats a data entity property as {type:…, name=…, caption=…, ordinal=…}, using its simple class
 * name, name, display name and ordinal.
 */
package kd.bos.entity.trace.tagval;

import kd.bos.dataentity.metadata.IDataEntityProperty;

class EntityPropertyToString implements TagToString {

    @Override
    public String convToString(Object obj) {
        IDataEntityProperty prop = (IDataEntityProperty) obj;
        return String.format("{type:%s, name=%s, caption=%s, ordinal=%s}", prop.getClass().getSimpleName(),
                prop.getName(), prop.getDisplayName(), prop.getOrdinal());
    }

}
