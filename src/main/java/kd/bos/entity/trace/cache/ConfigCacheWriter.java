/*
 * setRealtime stores the flag under the current request's user id, replacing any earlier value;
 * ConfigCacheReader.isRealtime looks up the same key and treats a missing one as false.
 */
package kd.bos.entity.trace.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

/**
 * 实时监听开关写入，按当前用户保存，进程内所有请求共享.
 */
public class ConfigCacheWriter {

    /**
     * Realtime flag by user id. ConfigCacheReader reads it.
     */
    static final Map<Long, Boolean> REALTIME_FLAGS = new ConcurrentHashMap<>();

    private ConfigCacheWriter() {
    }

    public static void setRealtime(boolean realtime) {
        REALTIME_FLAGS.put(RequestContext.get().getCurrUserId(), realtime);
    }
}
