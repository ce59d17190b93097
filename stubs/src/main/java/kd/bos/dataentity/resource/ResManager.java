// Plain stand-in for the platform class kd.bos.dataentity.resource.ResManager: there are no
// language packs here, so every text is its given Chinese text.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resId, String project) {
        return text;
    }

    public static LocaleString getLocaleString(String text, String resId, String project) {
        LocaleString localeString = new LocaleString();
        localeString.put(LocaleString.ZH_CN, text);
        return localeString;
    }
}
