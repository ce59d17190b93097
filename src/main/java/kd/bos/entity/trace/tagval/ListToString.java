/*
 * Renders a List as [a, b, c], sending each item back through TagValue.convToString so that it
 * gets its own converter. The list stays marked as in progress on the shared option while its
 * items are written, so a list that contains itself prints as [...].
 */
package kd.bos.entity.trace.tagval;

import java.util.List;

class ListToString implements TagToString {

    @Override
    public String convToString(Object obj) {
        return convToString(obj, new ToStringOption());
    }

    @Override
    public String convToString(Object obj, ToStringOption option) {
        if (!option.addDoingObj(obj)) {
            return "[...]";
        }
        List<?> list = (List<?>) obj;
        StringBuilder buf = new StringBuilder();
        buf.append("[");
        if (!list.isEmpty()) {
            for (Object item : list) {
                deepToString(item, buf, option);
                buf.append(", ");
            }
            buf.setLength(buf.length() - 2);
        }
        buf.append("]");
        option.removeDoingObj(obj);

        return buf.toString();
    }

    private void deepToString(Object obj, StringBuilder buf, ToStringOption option) {
        // Null items print as null without reaching TagValue.
        if (obj == null) {
            buf.append("null");
            return;
        }
        buf.append(TagValue.convToString(obj, option));
    }

}
