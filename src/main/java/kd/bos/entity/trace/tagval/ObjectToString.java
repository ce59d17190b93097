/*
 * Fallback converter that relies on the object's own toString.
 */
package kd.bos.entity.trace.tagval;

class ObjectToString implements TagToString {

    @Override
    public String convToString(Object obj) {
        return obj.toString();
    }

}
