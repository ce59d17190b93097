// Plain stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType:
// a named list of properties, with its table and database route.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {

    private String name;
    private String extendName;
    private String alias;
    private String dbRouteKey;
    private DynamicProperty primaryKey;
    private final List<IDataEntityProperty> properties = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getExtendName() {
        return extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    /**
     * The table name.
     */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(DynamicProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public List<IDataEntityProperty> getProperties() {
        return properties;
    }

    /**
     * Adds the property as the last one, giving it the next ordinal.
     */
    public void addProperty(DynamicProperty property) {
        property.setOrdinal(properties.size());
        properties.add(property);
    }

    /**
     * Returns the property of that name, or null.
     */
    public DynamicProperty getProperty(String name) {
        for (IDataEntityProperty property : properties) {
            if (property.getName().equals(name)) {
                return (DynamicProperty) property;
            }
        }
        return null;
    }
}
