/*
 * Converter contract; by default the option overload ignores the option.
 */
package kd.bos.entity.trace.tagval;

interface TagToString {

    public String convToString(Object obj);

    public default String convToString(Object obj, ToStringOption option) {
        return convToString(obj);
    }
}
