/*
 * Hears only spans of type KDErrorListener, with the base behaviour.
 */
package kd.bos.entity.trace.listener;

/**
 * 异常监听.
 */
public class KDErrorListener extends AbstractTraceListener {

    public KDErrorListener() {
        super("KDErrorListener");
    }
}
