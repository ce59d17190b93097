// Plain stand-in for the platform class kd.bos.dataentity.entity.LocaleString: text per language
// code. "GLang", the current language, is zh_CN here.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public static final String ZH_CN = "zh_CN";

    @Override
    public Object getItem(String lang) {
        return get("GLang".equals(lang) ? ZH_CN : lang);
    }

    public String getLocaleValue_zh_CN() {
        return get(ZH_CN);
    }

    @Override
    public String toString() {
        return getLocaleValue_zh_CN();
    }
}
