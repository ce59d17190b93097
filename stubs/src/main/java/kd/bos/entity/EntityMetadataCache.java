// Plain stand-in for the platform class kd.bos.entity.EntityMetadataCache: entity types and form
// metadata by number. A form's metadata is the classpath file form/<formId>.json:
// {"Plugins": [class names], "Controls": {key: control class simple name}, "Entity": {entity type}}.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.serialization.SerializationUtils;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /**
     * The registered type of that name, else the entity of the form of that id, or null.
     */
    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        Map<String, Object> formMeta = type == null ? getFormMeta(name) : null;
        if (formMeta != null && formMeta.get("Entity") != null) {
            type = (MainEntityType) EntityItemTypes.fromJsonString(SerializationUtils.toJsonString(formMeta.get("Entity")));
        }
        return type;
    }

    /**
     * The parsed form/<formId>.json, or null when the form has none.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getFormMeta(String formId) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/form/" + formId + ".json")) {
            return in == null ? null
                    : SerializationUtils.fromJsonString(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
