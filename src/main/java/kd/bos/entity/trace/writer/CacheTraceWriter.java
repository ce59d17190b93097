/*
 * Puts each message and each cost into the message cache as its own package, but only when the
 * config says realtime; otherwise write and writeCost do nothing. setConfig must come before
 * either call, since both read config without a null check. The packages go to the user in the
 * RequestContext of the thread that writes.
 */
package kd.bos.entity.trace.writer;

import kd.bos.dataentity.trace.EntityTraceConfig;
import kd.bos.dataentity.trace.EntityTraceWriter;
import kd.bos.dataentity.trace.TraceSpan;
import kd.bos.entity.trace.cache.MessageCacheWriter;
import kd.bos.entity.trace.cache.MessagePackage;

/**
 * 写缓存：仅实时监听时，把消息和耗时作为消息包放入当前用户的消息缓存.
 */
class CacheTraceWriter implements EntityTraceWriter {

    private EntityTraceConfig config;

    @Override
    public void setConfig(EntityTraceConfig config) {
        this.config = config;
    }

    @Override
    public void write(TraceSpan span, String message) {
        if (config.isRealtime()) {
            MessagePackage messagePackage = new MessagePackage();
            messagePackage.getMessages().add(new MessagePackage.Message(span, message));
            MessageCacheWriter.put(messagePackage);
        }
    }

    @Override
    public void writeCost(TraceSpan span) {
        if (config.isRealtime()) {
            MessagePackage messagePackage = new MessagePackage();
            messagePackage.getCosts().add(new MessagePackage.Cost(span));
            MessageCacheWriter.put(messagePackage);
        }
    }
}
