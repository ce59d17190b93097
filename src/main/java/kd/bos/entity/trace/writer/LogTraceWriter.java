/*
 * Logs one info line when a call begins, with span id, parent id, type, method and the rendered
 * message, and one when it ends, with the span's cost.
 */
package kd.bos.entity.trace.writer;

import kd.bos.dataentity.trace.EntityTraceConfig;
import kd.bos.dataentity.trace.EntityTraceWriter;
import kd.bos.dataentity.trace.TraceSpan;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 写日志：每条消息和耗时各记一行.
 */
class LogTraceWriter implements EntityTraceWriter {

    private static final Log LOG = LogFactory.getLog(LogTraceWriter.class);

    /**
     * Every message is logged, realtime or not, so the config is not needed.
     */
    @Override
    public void setConfig(EntityTraceConfig config) {
    }

    @Override
    public void write(TraceSpan span, String message) {
        // For example, span 7 with parent 0, type Operation, method save and message "[done]" logs
        // "entitytrace [7/0] Operation.save [done]".
        LOG.info(String.format("entitytrace [%s/%s] %s.%s %s", span.getId(), span.getPid(), span.getType(),
                span.getMethod(), message));
    }

    @Override
    public void writeCost(TraceSpan span) {
        LOG.info(String.format("entitytrace [%s] cost %sms", span.getId(), span.getCost()));
    }
}
