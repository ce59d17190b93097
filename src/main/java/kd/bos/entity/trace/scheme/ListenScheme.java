/*
 * Holds the settings of one trace listening scheme as plain mutable properties, and works out its
 * optional runtime parameter. getListenerParamByMC reads a JSON string from the system property
 * named by listenerParamMcName. It builds the listener class by name through createListener. It
 * returns the inner "param" object as JSON only when the listener implements IListenerParamCheck,
 * "enable" is true and the listener's check passes. Every other path, including any exception,
 * ends in null, so a caller cannot tell "not configured" from "invalid".
 */
package kd.bos.entity.trace.scheme;

import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceListener;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.trace.config.EntityTraceDbInitializer;
import kd.bos.entity.trace.listener.IListenerParamCheck;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 监听方案，从本地加载，保存在内存里面
 * 1，加载常用的监听器
 * 2，可通过MC配置进行禁用控制和设置监听参数
 */

public class ListenScheme {
    /**
     * Shared by getListenerParamByMC and createListener: failures in both are logged here and
     * turned into null instead of being thrown.
     */
    private static final Log log = LogFactory.getLog(EntityTraceDbInitializer.class);

    /**
     * Keys looked up in the map parsed from the MC JSON string.
     */
    private static final String ENABLE = "enable";
    private static final String PARAM = "param";

    private String id;//方案id
    private LocaleString name;//方案名称
    private LocaleString desc;//说明
    private String name_LangResId;//名称多语言id
    private String desc_LangResId;//说明多语言id
    private String listenerClass;//监听器类名
    private String settingFormId;//设置参数表单id
    private boolean realtime;//实时监听
    private boolean defSelected;//默认选中
    /**
     * The loader sets this to 1, 10, 11, 12 or 90; this class only stores it and applies no range
     * check.
     */
    private int seq;
    private String listenerParamMcName;//监听参数的mc名

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getName_LangResId() {
        return name_LangResId;
    }

    public void setName_LangResId(String name_LangResId) {
        this.name_LangResId = name_LangResId;
    }

    public LocaleString getDesc() {
        return desc;
    }

    public void setDesc(LocaleString desc) {
        this.desc = desc;
    }

    public String getDesc_LangResId() {
        return desc_LangResId;
    }

    public void setDesc_LangResId(String desc_LangResId) {
        this.desc_LangResId = desc_LangResId;
    }

    public String getListenerClass() {
        return listenerClass;
    }

    public void setListenerClass(String listenerClass) {
        this.listenerClass = listenerClass;
    }

    public String getSettingFormId() {
        return settingFormId;
    }

    public void setSettingFormId(String settingFormId) {
        this.settingFormId = settingFormId;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    public boolean isDefSelected() {
        return defSelected;
    }

    public void setDefSelected(boolean defSelected) {
        this.defSelected = defSelected;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getListenerParamMcName() {
        return listenerParamMcName;
    }

    public void setListenerParamMcName(String listenerParamMcName) {
        this.listenerParamMcName = listenerParamMcName;
    }

    /**
     * 通过MC属性获取监听参数，
     * MC的参数格式如下
     * {
     * "enable":true,
     * "param":{......}
     * }
     */
    public String getListenerParamByMC() {
        if (StringUtils.isEmpty(listenerParamMcName)) {
            return null;
        }

        // The MC name is used as a JVM system property key; an unset or empty property means there
        // is no parameter.
        String listenerParam = System.getProperty(listenerParamMcName);
        if (StringUtils.isEmpty(listenerParam)) {
            return null;
        }

        //创建一个监听器，如果实现监听参数检测，则校验监听参数是否有效
        EntityTraceListener listener = createListener(listenerClass);
        // A new listener instance is built on every call, only so it can validate the parameter;
        // if the class cannot be created, the error is already logged and the result is null.
        if (listener == null) {
            return null;
        }

        //检测监听方案的是否实现了监听参数检测
        if (listener instanceof IListenerParamCheck) {
            // Any failure below is logged and the method returns null; examples are malformed
            // JSON, or an "enable" value that is not a JSON boolean, where the cast throws.
            try {
                //使用MC配置，做了一层解析
                Map paramMap = SerializationUtils.fromJsonString(listenerParam, Map.class);

                //为null或者false，表示禁用
                boolean enable = (paramMap.get(ENABLE) == null) ? false : (boolean) paramMap.get(ENABLE);
                if (!enable) {
                    return null;
                }

                //没有监听参数
                if (paramMap.get(PARAM) == null) {
                    return null;
                }

                // For example, the property {"enable":true,"param":{"a":1}} gives a JSON text of
                // the inner object, such as {"a":1}, and that text is what the listener checks and
                // what is returned.
                String paramStr = SerializationUtils.toJsonString(paramMap.get(PARAM));
                if (StringUtils.isBlank(paramStr)) {
                    return null;
                }

                //校验监听参数
                boolean checkResult = ((IListenerParamCheck) listener).checkListenerParamValid(paramStr);
                if (!checkResult) {
                    return null;
                }

                //监听参数有效，使用
                return paramStr;
            } catch (Exception e) {
                //记录日志后忽略
                log.error(e);
            }
        }

        // Reached when the listener does not implement IListenerParamCheck, or after an exception;
        // a set property is then ignored.
        return null;
    }

    /**
     * 创建监听器
     */
    private EntityTraceListener createListener(String className) {
        // A class that is missing, cannot be instantiated, or is not an EntityTraceListener ends
        // in the catch below and yields null; nothing is cached, so each call makes a new
        // instance.
        try {
            //创建监听器
            return (EntityTraceListener) TypesContainer.createInstance(className);
        } catch (Exception exp) {
            log.error(exp);
            return null;
        }
    }
}
