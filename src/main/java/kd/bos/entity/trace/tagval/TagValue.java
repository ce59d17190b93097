/*
 * Turns any tag value into a bounded trace string. get picks a converter by the value's runtime
 * kind, and convToString runs it with a ToStringOption. The result is then cut to the option's
 * length, and the class name is returned instead if conversion throws. List and map converters
 * call back into convToString for their elements with the same option, so cycle detection, masking
 * and the budget carry through the nesting.
 */
package kd.bos.entity.trace.tagval;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public final class TagValue {
    private static final String CLASS_DYNAMICOBJECT = "DynamicObject";
    private static final String CLASS_DATAENTITYTYPE = "IDataEntityType";
    private static final String CLASS_DATAENTITYPROPERTY = "IDataEntityProperty";
    private static final String CLASS_ARRAY = "Array";
    private static final String CLASS_STRING = "String";
    private static final String CLASS_MAP = "Map";
    private static final String CLASS_LIST = "List";

    /**
     * Filled once in the static block and only read afterwards, keyed by the constants above.
     */
    private static Map<String, TagToString> toStrTools = new HashMap<String, TagToString>(8);

    private static TagToString otherToString = new ObjectToString();

    static {
        toStrTools.put(CLASS_DYNAMICOBJECT, new DynamicObjectToString());
        toStrTools.put(CLASS_DATAENTITYTYPE, new EntityTypeToString());
        toStrTools.put(CLASS_DATAENTITYPROPERTY, new EntityPropertyToString());
        toStrTools.put(CLASS_ARRAY, new ArrayToString());
        toStrTools.put(CLASS_STRING, new StringToString());
        toStrTools.put(CLASS_MAP, new MapToString());
        toStrTools.put(CLASS_LIST, new ListToString());
    }

    private TagValue() {}

    public static String convToString(Object obj) {
        return convToString(obj, new ToStringOption());
    }

    public static String convToString(Object obj, int maxLength) {
        ToStringOption option = new ToStringOption();
        option.setMaxLength(maxLength);
        return convToString(obj, option);
    }

    public static String convToString(Object obj, ToStringOption option) {
        if (obj == null) {
            return "null";
        }
        String tagStr;
        try {
            TagToString tool = get(obj);
            tagStr = tool.convToString(obj, option);
            // With maxLength 10000 and a 12000-character result, the output is the first 9997
            // characters, then "..." and "12000". The cut string is therefore a few characters
            // longer than the limit.
            if (tagStr.length() > option.getMaxLength()) {
                tagStr = tagStr.substring(0, option.getMaxLength() - 3) + "..." + tagStr.length();
            }
        } catch (RuntimeException exp) {
            tagStr = obj.getClass().getName();
        }
        return tagStr;
    }

    private static TagToString get(Object obj) {
        // Arrays are checked first, since no instanceof branch below matches them.
        if (obj.getClass().isArray()) {
            return toStrTools.get(CLASS_ARRAY);
        }
        // The first matching branch wins, so a value that is both a Map and a List is treated as a
        // Map.
        if (obj instanceof DynamicObject) {
            return toStrTools.get(CLASS_DYNAMICOBJECT);
        } else if (obj instanceof IDataEntityType) {
            return toStrTools.get(CLASS_DATAENTITYTYPE);
        } else if (obj instanceof IDataEntityProperty) {
            return toStrTools.get(CLASS_DATAENTITYPROPERTY);
        } else if (obj instanceof String) {
            return toStrTools.get(CLASS_STRING);
        } else if (obj instanceof Map) {
            return toStrTools.get(CLASS_MAP);
        } else if (obj instanceof List) {
            return toStrTools.get(CLASS_LIST);
        } else {
            return otherToString;
        }
    }
}
