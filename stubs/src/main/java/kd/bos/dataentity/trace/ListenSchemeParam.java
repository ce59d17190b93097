// Plain stand-in for the platform class kd.bos.dataentity.trace.ListenSchemeParam: one listen
// scheme's switch and parameter text.
package kd.bos.dataentity.trace;

public class ListenSchemeParam {

    private String id;
    private String name;
    private boolean enable;
    private String param;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
