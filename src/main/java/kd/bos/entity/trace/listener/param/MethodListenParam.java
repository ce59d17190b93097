/*
 * Holds the method listener's JSON parameter: listenMethods lists methods named one by one, and
 * commonMethods lists those picked from a fixed choice, each as a type and name pair. Both lists
 * start empty rather than null. The package-private no-argument MethodInfo constructor leaves type
 * and name null.
 */
package kd.bos.entity.trace.listener.param;

import java.util.ArrayList;
import java.util.List;

/**
 * 方法监听参数：指定监听的方法和选中的常用方法.
 */
public class MethodListenParam {

    private List<MethodInfo> listenMethods = new ArrayList<>();
    private List<MethodInfo> commonMethods = new ArrayList<>();

    public List<MethodInfo> getListenMethods() {
        return listenMethods;
    }

    public void setListenMethods(List<MethodInfo> listenMethods) {
        this.listenMethods = listenMethods;
    }

    public List<MethodInfo> getCommonMethods() {
        return commonMethods;
    }

    public void setCommonMethods(List<MethodInfo> commonMethods) {
        this.commonMethods = commonMethods;
    }

    /**
     * 方法：类型和名称.
     */
    public static class MethodInfo {
        private String type;
        private String name;

        MethodInfo() {
        }

        public MethodInfo(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
