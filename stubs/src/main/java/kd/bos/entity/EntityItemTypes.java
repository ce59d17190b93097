// Plain stand-in for the platform class kd.bos.entity.EntityItemTypes: builds an entity type from
// its JSON metadata. "_Type_" names a class of kd.bos.entity or kd.bos.entity.property.
package kd.bos.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;

public class EntityItemTypes {

    private EntityItemTypes() {
    }

    /**
     * Builds the type; a main type is also registered in EntityMetadataCache under its name.
     */
    public static Object fromJsonString(String json) {
        DynamicObjectType type = readType(SerializationUtils.fromJsonString(json, Map.class));
        if (type instanceof MainEntityType) {
            EntityMetadataCache.register((MainEntityType) type);
        }
        return type;
    }

    /**
     * An unnamed first LongProp is the primary key "id".
     */
    @SuppressWarnings("unchecked")
    static DynamicObjectType readType(Map<String, Object> json) {
        DynamicObjectType type = (DynamicObjectType) create(json);
        type.setName((String) json.get("Name"));
        type.setExtendName((String) json.get("ExtendName"));
        type.setAlias((String) json.get("Alias"));
        type.setDBRouteKey((String) json.get("DBRouteKey"));
        for (Map<String, Object> propJson : (List<Map<String, Object>>) json.getOrDefault("Properties", List.of())) {
            DynamicProperty property = (DynamicProperty) create(propJson);
            String name = (String) propJson.get("Name");
            if (name == null && type.getProperties().isEmpty() && property instanceof LongProp) {
                name = "id";
                type.setPrimaryKey(property);
            }
            property.setName(name);
            property.setAlias((String) propJson.get("Alias"));
            property.setDisplayName(readLocale(propJson.get("DisplayName")));
            property.setDefValue(propJson.get("DefValue"));
            property.setDbIgnore(Boolean.TRUE.equals(propJson.get("DbIgnore")));
            if (property instanceof EntryProp) {
                ((EntryProp) property).setItemType(readType((Map<String, Object>) propJson.get("ItemType")));
            }
            type.addProperty(property);
        }
        return type;
    }

    private static Object create(Map<String, Object> json) {
        String typeName = (String) json.get("_Type_");
        try {
            return TypesContainer.createInstance("kd.bos.entity." + typeName);
        } catch (ReflectiveOperationException e) {
            try {
                return TypesContainer.createInstance("kd.bos.entity.property." + typeName);
            } catch (ReflectiveOperationException notProperty) {
                throw new IllegalArgumentException("unknown metadata type " + typeName, notProperty);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static LocaleString readLocale(Object json) {
        if (json == null) {
            return null;
        }
        LocaleString localeString = new LocaleString();
        localeString.putAll((Map<String, String>) json);
        return localeString;
    }
}
