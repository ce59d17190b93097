package kd.bos.entity.trace.listener;

/**
 * 监听参数检测，由可通过MC配置参数的监听器实现.
 */
public interface IListenerParamCheck {

    /**
     * @param param the listener parameter as JSON text
     * @return whether the listener can work with it
     */
    boolean checkListenerParamValid(String param);
}
