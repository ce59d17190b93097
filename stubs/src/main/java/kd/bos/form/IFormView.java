// Plain stand-in for the platform interface kd.bos.form.IFormView: an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    /**
     * The control of that key, or null.
     */
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void openUrl(String url);

    void setEnable(Boolean enable, String... keys);

    /**
     * IClientViewProxy.class gives the view's client proxy.
     */
    Object getService(Class<?> serviceType);

    void close();

    void returnDataToParent(Object data);

    /**
     * The open view of that page id, or null.
     */
    IFormView getViewNoPlugin(String pageId);

    /**
     * Sends the entry of that key to the client again.
     */
    void updateView(String key);

    IPageCache getPageCache();
}
