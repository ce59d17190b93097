/*
 * put appends a package to a list held under the current request's user id;
 * MessageCacheReader.getAndRemove later takes out the whole list, so packages build up between
 * reads.
 */
package kd.bos.entity.trace.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

/**
 * 消息包写入缓存，按当前用户保存，等待跟踪界面读取.
 */
public class MessageCacheWriter {

    /**
     * Cached packages by user id, in the order written. MessageCacheReader drains them.
     */
    static final Map<Long, List<MessagePackage>> PACKAGES = new ConcurrentHashMap<>();

    private MessageCacheWriter() {
    }

    public static void put(MessagePackage messagePackage) {
        // ConcurrentHashMap.compute runs atomically per key, so two puts for one user cannot each
        // create a list and lose a package; the first put creates it.
        PACKAGES.compute(RequestContext.get().getCurrUserId(), (userId, packages) -> {
            List<MessagePackage> list = packages == null ? new ArrayList<>() : packages;
            list.add(messagePackage);
            return list;
        });
    }
}
