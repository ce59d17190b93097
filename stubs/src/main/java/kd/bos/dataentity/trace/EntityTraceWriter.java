// Plain stand-in for the platform interface kd.bos.dataentity.trace.EntityTraceWriter.
package kd.bos.dataentity.trace;

public interface EntityTraceWriter {

    void setConfig(EntityTraceConfig config);

    void write(TraceSpan span, String message);

    void writeCost(TraceSpan span);
}
