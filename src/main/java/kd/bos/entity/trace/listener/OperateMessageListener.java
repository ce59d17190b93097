/*
 * Hears only spans of type OperateMessageListener, with the base behaviour.
 */
package kd.bos.entity.trace.listener;

/**
 * 操作提示监听.
 */
public class OperateMessageListener extends AbstractTraceListener {

    public OperateMessageListener() {
        super("OperateMessageListener");
    }
}
