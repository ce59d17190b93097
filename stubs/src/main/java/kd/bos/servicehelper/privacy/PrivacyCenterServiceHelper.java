// Plain stand-in for the platform class kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper:
// there is no privacy registry here, so no field is a privacy field.
package kd.bos.servicehelper.privacy;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PrivacyCenterServiceHelper {

    private PrivacyCenterServiceHelper() {
    }

    public static boolean isEncryptField(IDataEntityProperty property) {
        return false;
    }
}
