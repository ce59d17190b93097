/*
 * Carries per-conversion settings: the length budget, whether masked fields are shown, and the
 * objects currently being written on the recursion path.
 */
package kd.bos.entity.trace.tagval;

import java.util.ArrayList;
import java.util.List;

public class ToStringOption {

    private static final int DEFAULT_MAX_LENGTH = 10000;

    /**
     * Lookups compare identity, so equals never runs on an object in progress.
     */
    private List<Object> doingObjs = new ArrayList<Object>(10);

    /**
     * Compared with the result length in TagValue.convToString and with the buffer length in
     * DynamicObjectToString.
     */
    private int maxLength = DEFAULT_MAX_LENGTH;

    private boolean showEncryptField = false;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isShowEncryptField() {
        return showEncryptField;
    }

    public void setShowEncryptField(boolean showEncryptField) {
        this.showEncryptField = showEncryptField;
    }

    /**
     * Returns false when the same instance is already in progress; callers then print a
     * placeholder instead of recursing.
     */
    public boolean addDoingObj(Object doingObj) {
        if (containsDoingObj(doingObj)) {
            return false;
        }
        return doingObjs.add(doingObj);
    }

    public boolean removeDoingObj(Object doneObj) {
        // Removes by identity, so an equal but distinct object that is also in progress is left in
        // place.
        return doingObjs.removeIf(obj -> obj == doneObj);
    }

    public boolean containsDoingObj(Object doingObj) {
        if (doingObjs.isEmpty()) {
            return false;
        }
        return doingObjs.stream().anyMatch(obj -> obj == doingObj);
    }
}
