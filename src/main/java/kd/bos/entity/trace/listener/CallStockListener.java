/*
 * Hears only spans of type CallStock, with the base behaviour.
 */
package kd.bos.entity.trace.listener;

/**
 * 代码调用消耗监听.
 */
public class CallStockListener extends AbstractTraceListener {

    public CallStockListener() {
        super("CallStock");
    }
}
