// Plain stand-in for the platform class kd.bos.dataentity.trace.EntityTraceConfig: the trace config
// of a request, one param per listen scheme in the order added.
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityTraceConfig {

    private boolean realtime;
    private final Map<String, ListenSchemeParam> params = new LinkedHashMap<>();

    public boolean isRealtime() {
        return realtime;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    public void addParam(ListenSchemeParam param) {
        params.put(param.getId(), param);
    }

    public Map<String, ListenSchemeParam> getParams() {
        return params;
    }
}
