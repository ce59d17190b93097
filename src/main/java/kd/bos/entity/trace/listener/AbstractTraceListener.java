/*
 * Base for listeners that hear only spans whose type is in the set given at construction. begin
 * renders the span's tags to text and passes span and text to the WriterManager; end passes the
 * span so that its cost is written. setWriterManager must be called before a heard span arrives,
 * because both methods use the manager without a null check.
 */
package kd.bos.entity.trace.listener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.trace.EntityTraceConfig;
import kd.bos.dataentity.trace.EntityTraceListener;
import kd.bos.dataentity.trace.ListenSchemeParam;
import kd.bos.dataentity.trace.TraceSpan;
import kd.bos.dataentity.trace.WriterManager;
import kd.bos.entity.trace.tagval.TagValue;

/**
 * 监听器基类：监听的调用开始时写消息，结束时写耗时.
 */
public abstract class AbstractTraceListener implements EntityTraceListener {

    private final Set<String> listenTypes;
    private EntityTraceConfig config;
    private ListenSchemeParam param;
    private WriterManager writerManager;

    /**
     * @param listenTypes the trace types this listener hears
     */
    protected AbstractTraceListener(String... listenTypes) {
        // Duplicate types collapse, and passing no types gives an empty set.
        this.listenTypes = new HashSet<>(Arrays.asList(listenTypes));
    }

    @Override
    public void setConfig(EntityTraceConfig config) {
        this.config = config;
    }

    @Override
    public void setParam(ListenSchemeParam param) {
        this.param = param;
    }

    @Override
    public Set<String> getListenTypes() {
        return listenTypes;
    }

    @Override
    public void setWriterManager(WriterManager writerManager) {
        this.writerManager = writerManager;
    }

    /**
     * 是否监听此类型的调用.
     */
    protected boolean isListen(String type) {
        // begin and end both go through this test, so a subclass that overrides it changes both in
        // the same way.
        return listenTypes.contains(type);
    }

    /**
     * The message is the call's tags rendered as text.
     */
    @Override
    public void begin(TraceSpan span) {
        if (isListen(span.getType())) {
            writerManager.write(span, TagValue.convToString(span.getTags()));
        }
    }

    @Override
    public void end(TraceSpan span) {
        if (isListen(span.getType())) {
            writerManager.writeCost(span);
        }
    }
}
