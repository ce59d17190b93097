package kd.bos.entity.trace.listener;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * 插件性能审计监听.
 */
public class CallPluginAuditListener extends AbstractTraceListener implements IListenerParamCheck {

    public CallPluginAuditListener() {
        super("CallPluginAudit");
    }

    /**
     * Valid when the text is a JSON object; text of any other JSON kind throws.
     */
    @Override
    public boolean checkListenerParamValid(String param) {
        return SerializationUtils.fromJsonString(param, Map.class) != null;
    }
}
