// Plain stand-in for the platform interface kd.bos.form.IPageCache: text values kept per page.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
