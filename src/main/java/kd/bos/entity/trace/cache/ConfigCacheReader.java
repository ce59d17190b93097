package kd.bos.entity.trace.cache;

import kd.bos.context.RequestContext;

/**
 * 实时监听开关读取.
 */
public class ConfigCacheReader {

    private ConfigCacheReader() {
    }

    /**
     * A user who never switched realtime on is not traced in realtime.
     */
    public static boolean isRealtime() {
        return ConfigCacheWriter.REALTIME_FLAGS.getOrDefault(RequestContext.get().getCurrUserId(), false);
    }
}
