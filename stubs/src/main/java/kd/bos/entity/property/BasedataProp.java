// Plain stand-in for the platform class kd.bos.entity.property.BasedataProp: a reference to a
// business entity object (bos_entityobject), whose text primary key is the entity number.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends DynamicProperty implements IComplexProperty {

    private final MainEntityType complexType = new MainEntityType();

    public BasedataProp() {
        complexType.setName("bos_entityobject");
        TextProp number = new TextProp();
        number.setName("id");
        complexType.addProperty(number);
        complexType.setPrimaryKey(number);
    }

    @Override
    public DynamicObjectType getComplexType() {
        return complexType;
    }

    /**
     * The referenced object of that primary key.
     */
    public DynamicObject createReference(Object pk) {
        DynamicObject reference = new DynamicObject(complexType);
        reference.set("id", pk);
        return reference;
    }
}
