// Plain stand-in for the platform class kd.bos.dataentity.trace.WriterManager: hands each write on
// to its writers in the order they were added.
package kd.bos.dataentity.trace;

import java.util.ArrayList;
import java.util.List;

public class WriterManager {

    private final List<EntityTraceWriter> writers = new ArrayList<>(2);

    public void addWriter(EntityTraceWriter writer) {
        writers.add(writer);
    }

    public void write(TraceSpan span, String message) {
        for (EntityTraceWriter writer : writers) {
            writer.write(span, message);
        }
    }

    public void writeCost(TraceSpan span) {
        for (EntityTraceWriter writer : writers) {
            writer.writeCost(span);
        }
    }
}
