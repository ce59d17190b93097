// Plain stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

    private boolean encrypt;

    /**
     * A field stored encrypted, whose value is not shown.
     */
    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
}
