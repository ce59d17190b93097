// Plain stand-in for the platform class kd.bos.service.KDDateUtils: there are no user settings
// here, so the user's time zone is the JVM's.
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {

    private KDDateUtils() {
    }

    public static TimeZone getUserTimeZone() {
        return TimeZone.getDefault();
    }
}
