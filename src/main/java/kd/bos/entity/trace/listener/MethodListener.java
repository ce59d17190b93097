/*
 * Hears only spans of type MethodRun, with the base behaviour.
 */
package kd.bos.entity.trace.listener;

/**
 * 方法执行监听.
 */
public class MethodListener extends AbstractTraceListener {

    public MethodListener() {
        super("MethodRun");
    }
}
