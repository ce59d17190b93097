package kd.bos.entity.trace.tagval;

import java.lang.reflect.Array;

/**
 * Prints array items in order, of any component type. Each item goes through TagValue, like
 * ListToString.
 */
class ArrayToString implements TagToString {

    @Override
    public String convToString(Object obj) {
        return convToString(obj, new ToStringOption());
    }

    @Override
    public String convToString(Object obj, ToStringOption option) {
        // An array that contains itself prints as [...] at the inner occurrence.
        if (!option.addDoingObj(obj)) {
            return "[...]";
        }
        StringBuilder buf = new StringBuilder();
        buf.append("[");
        for (int i = 0; i < Array.getLength(obj); i++) {
            if (i > 0) {
                buf.append(", ");
            }
            Object item = Array.get(obj, i);
            buf.append(item == null ? "null" : TagValue.convToString(item, option));
        }
        buf.append("]");
        option.removeDoingObj(obj);

        return buf.toString();
    }

}
