// Plain stand-in for the platform class kd.bos.entity.MainEntityType: the type of a form's or a
// bill's header.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
}
