package kd.bos.entity.trace.cache;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;

/**
 * 读取缓存的消息包.
 */
public class MessageCacheReader {

    private MessageCacheReader() {
    }

    /**
     * Takes the current user's cached packages out of the cache, so each package is read once.
     */
    public static List<MessagePackage> getAndRemove() {
        List<MessagePackage> packages = MessageCacheWriter.PACKAGES.remove(RequestContext.get().getCurrUserId());
        return packages == null ? new ArrayList<>() : packages;
    }
}
