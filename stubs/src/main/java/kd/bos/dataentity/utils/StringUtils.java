// Plain stand-in for the platform class kd.bos.dataentity.utils.StringUtils.
package kd.bos.dataentity.utils;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.isBlank();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * Joins the items' text with the separator; null items give empty text.
     */
    public static String join(Object[] items, String separator) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            if (items[i] != null) {
                buf.append(items[i]);
            }
        }
        return buf.toString();
    }
}
