// Plain stand-in for the platform interface kd.bos.dataentity.trace.internal.EntityTraceInitializer:
// the host calls init() at the start of a traced request.
package kd.bos.dataentity.trace.internal;

import java.util.List;

import kd.bos.dataentity.trace.EntityTraceListener;

public interface EntityTraceInitializer {

    List<EntityTraceListener> init();
}
