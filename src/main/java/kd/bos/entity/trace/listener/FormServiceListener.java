/*
 * Hears only spans of type FormService, with the base behaviour.
 */
package kd.bos.entity.trace.listener;

/**
 * 服务插件监听.
 */
public class FormServiceListener extends AbstractTraceListener {

    public FormServiceListener() {
        super("FormService");
    }
}
