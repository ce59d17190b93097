// Plain stand-in for the platform interface kd.bos.dataentity.trace.EntityTraceListener: the host
// reports each traced call to every listener, with begin when it starts and end when it ends.
package kd.bos.dataentity.trace;

import java.util.Set;

public interface EntityTraceListener {

    void setConfig(EntityTraceConfig config);

    void setParam(ListenSchemeParam param);

    /**
     * The trace types this listener claims.
     */
    Set<String> getListenTypes();

    void setWriterManager(WriterManager writerManager);

    void begin(TraceSpan span);

    void end(TraceSpan span);
}
