/*
 * The only way for code outside this package to get the two writers, whose classes are
 * package-private; each call returns a new instance.
 */
package kd.bos.entity.trace.writer;

import kd.bos.dataentity.trace.EntityTraceWriter;

/**
 * 创建trace写入器.
 */
public class WriterFactory {

    private WriterFactory() {
    }

    /**
     * 日志写入器.
     */
    public static EntityTraceWriter createLogWriter() {
        return new LogTraceWriter();
    }

    /**
     * 缓存写入器，实时监听时供跟踪界面读取.
     */
    public static EntityTraceWriter createCacheWriter() {
        return new CacheTraceWriter();
    }
}
