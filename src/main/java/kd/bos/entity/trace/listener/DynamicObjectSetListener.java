/*
 * Hears only spans of type DynamicObject_Set, with the base behaviour.
 */
package kd.bos.entity.trace.listener;

/**
 * 字段值改动监听.
 */
public class DynamicObjectSetListener extends AbstractTraceListener {

    public DynamicObjectSetListener() {
        super("DynamicObject_Set");
    }
}
