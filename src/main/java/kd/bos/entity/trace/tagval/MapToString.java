/*
 * Renders a Map as {k=v, ...}, converting keys and values through TagValue.convToString with the
 * same option. The map stays marked as in progress while its entries are written, so a map that
 * reaches itself prints as {...}. Entries follow the map's own iteration order.
 */
package kd.bos.entity.trace.tagval;

import java.util.Map;

class MapToString implements TagToString {

    @Override
    public String convToString(Object obj) {
        return convToString(obj, new ToStringOption());
    }

    @Override
    public String convToString(Object obj, ToStringOption option) {
        if (!option.addDoingObj(obj)) {
            return "{...}";
        }
        Map<?, ?> map = (Map<?, ?>) obj;
        StringBuilder buf = new StringBuilder();
        buf.append("{");
        if (!map.isEmpty()) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                deepToString(entry.getKey(), buf, option);
                buf.append("=");
                deepToString(entry.getValue(), buf, option);
                buf.append(", ");
            }
            buf.setLength(buf.length() - 2);
        }
        buf.append("}");
        option.removeDoingObj(obj);

        return buf.toString();
    }

    private void deepToString(Object obj, StringBuilder buf, ToStringOption option) {
        // Null keys and values print as null without reaching TagValue.
        if (obj == null) {
            buf.append("null");
            return;
        }
        buf.append(TagValue.convToString(obj, option));
    }

}
