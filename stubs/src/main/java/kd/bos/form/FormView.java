// Plain stand-in for the platform class kd.bos.form.FormView: opens a form from its metadata, runs
// its plug-ins, and records what the client would show. Host part: show, the clicks, the getters.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView, IClientViewProxy {

    private static final Map<String, FormView> OPEN_VIEWS = new HashMap<>();

    private final String pageId = UUID.randomUUID().toString();
    private final FormShowParameter parameter;
    private final DataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> cache = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, List<List<Object>>> clientRows = new HashMap<>();
    private final List<FormView> childViews = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    @SuppressWarnings("unchecked")
    private FormView(FormShowParameter parameter) throws ReflectiveOperationException {
        this.parameter = parameter;
        String formId = parameter.getFormId();
        Map<String, Object> meta = EntityMetadataCache.getFormMeta(formId);
        MainEntityType type = meta == null ? null : EntityMetadataCache.getDataEntityType(formId);
        if (type == null) {
            type = new MainEntityType();
            type.setName(formId);
        }
        model = new DataModel(type);
        if (meta != null) {
            for (Map.Entry<String, String> entry : ((Map<String, String>) meta.getOrDefault("Controls", Map.of())).entrySet()) {
                Control control;
                try {
                    control = (Control) TypesContainer.createInstance("kd.bos.form.control." + entry.getValue());
                } catch (ClassNotFoundException e) {
                    control = (Control) TypesContainer.createInstance("kd.bos.form.field." + entry.getValue());
                }
                control.setKey(entry.getKey());
                controls.put(entry.getKey(), control);
            }
            for (String className : (List<String>) meta.getOrDefault("Plugins", List.of())) {
                AbstractFormPlugin plugin = (AbstractFormPlugin) TypesContainer.createInstance(className);
                plugin.setView(this);
                plugins.add(plugin);
            }
        }
    }

    /**
     * Host part: opens a form with no parent. It fires registerListener, createNewData,
     * afterCreateNewData and afterBindData on each plug-in in turn.
     */
    public static FormView show(FormShowParameter parameter) {
        // Only these four hooks run on opening. The platform also runs others, such as initialize
        // and beforeBindData, which this stub plug-in does not declare.
        FormView view;
        try {
            view = new FormView(parameter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot open form " + parameter.getFormId(), e);
        }
        OPEN_VIEWS.put(view.pageId, view);
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.registerListener(new EventObject(view));
        }
        BizDataEventArgs args = new BizDataEventArgs();
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.createNewData(args);
        }
        if (args.getDataEntity() != null) {
            view.model.setDataEntity(args.getDataEntity());
        }
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.afterCreateNewData(new EventObject(view));
        }
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.afterBindData(new EventObject(view));
        }
        return view;
    }

    // region IFormView

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void showForm(FormShowParameter childParameter) {
        childParameter.setParentPageId(pageId);
        // The child view is built here, and its plug-ins run before showForm returns. On the
        // platform, the child form opens on the client after the current request.
        childViews.add(show(childParameter));
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void openUrl(String url) {
        urls.add(url);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public Object getService(Class<?> serviceType) {
        return serviceType.isInstance(this) ? this : null;
    }

    /**
     * Fires beforeClosed, then the close callback's closedCallBack with the returned data.
     */
    @Override
    public void close() {
        // Closing cannot be cancelled here, because this stub event has no cancel flag. On the
        // platform, beforeClosed can set cancel to keep the form open.
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeClosed(new BeforeClosedEvent(this));
        }
        closed = true;
        OPEN_VIEWS.remove(pageId);
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return OPEN_VIEWS.get(pageId);
    }

    /**
     * The client's rows of the entry are replaced by its current rows.
     */
    @Override
    public void updateView(String key) {
        if (model.getProperty(key) instanceof EntryProp) {
            List<List<Object>> rows = new ArrayList<>();
            for (DynamicObject row : model.getDataEntity(true).getDynamicObjectCollection(key)) {
                rows.add(new EntryGrid().getRowBindValue(new BindingContext(row.getDataEntityType(), row, rows.size())));
            }
            clientRows.put(key, rows);
        }
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    @Override
    public void appendRow(String key, List<Object> values) {
        clientRows.computeIfAbsent(key, k -> new ArrayList<>()).add(values);
    }

    // endregion

    // region host part

    public void itemClick(String toolbarKey, String itemKey) {
        this.<Toolbar>getControl(toolbarKey).fireItemClick(itemKey);
    }

    public void click(String controlKey) {
        getControl(controlKey).fireClick();
    }

    public void clickButton(String textEditKey) {
        this.<TextEdit>getControl(textEditKey).fireButtonClick();
    }

    /**
     * One progress-bar tick, heard only while the bar is started.
     */
    public void tick(String progressBarKey) {
        this.<ProgressBar>getControl(progressBarKey).fireProgress();
    }

    public void selectRow(String entryKey, int rowIndex) {
        model.setEntryCurrentRowIndex(entryKey, rowIndex);
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getUrls() {
        return urls;
    }

    /**
     * The last enable state set for the key, or null.
     */
    public Boolean isEnabled(String key) {
        return enabled.get(key);
    }

    /**
     * The rows the client got for the grid of that key.
     */
    public List<List<Object>> getClientRows(String gridKey) {
        return clientRows.getOrDefault(gridKey, List.of());
    }

    /**
     * The views opened by showForm, oldest first.
     */
    public List<FormView> getChildViews() {
        return childViews;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    // endregion
}
