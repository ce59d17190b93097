/*
 * Edits the parameter of the entry-row-change listen scheme in a dialog. It reads the JSON
 * parameter passed under the schemeparam custom key and fills one entry row per listened entity.
 * Each row holds the entity and its entry keys and operations joined by commas. On OK the rows are
 * turned back into a parameter, returned to the parent as JSON, and the dialog closes. Each row's
 * entry-key button opens a multi-entry picker for that row's entity, and the picker's result
 * replaces the row's entry keys.
 */
package kd.bos.entity.trace.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.trace.listener.param.entryrow.EntryRowChangeListenEntity;
import kd.bos.entity.trace.listener.param.entryrow.EntryRowChangeParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 分录行变化监听参数设置插件.
 * <p>
 * 根据监听设置的动态表单插件
 */
public class EntryRowChangePlugin extends AbstractFormPlugin {

    /**
     * Entry and field keys of this dialog; entrykey and entryop hold comma-joined lists.
     */
    private static final String KEY_ENTRYENTITY = "entryentity";
    private static final String KEY_ENTITY = "entity";
    private static final String KEY_ENTRYKEY = "entrykey";
    private static final String KEY_ENTRYOP = "entryop";
    private static final String KEY_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // OK returns the parameter and closes; the entry-key button opens the entry picker.
        Button btnOK = getView().getControl(KEY_OK);
        if (btnOK != null) {
            btnOK.addClickListener(this);
        }

        TextEdit fieldEdit = getView().getControl(KEY_ENTRYKEY);
        if (fieldEdit != null) {
            fieldEdit.addButtonClickListener(this);
        }
    }

    /**
     * 初始化数据.
     */
    public void afterCreateNewData(EventObject e) {
        // Fills the rows from the parameter that the opening form passed in.
        this.showParam();
    }

    // region event

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        if (StringUtils.equals(KEY_OK, source.getKey())) {
            // The data is returned before closing, so the parent's close callback receives it.
            returnParam();
            getView().close();
        } else if (StringUtils.equals(KEY_ENTRYKEY, source.getKey())) {
            showForm();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // A null return from the picker, or any other action id, leaves the row unchanged.
        if (StringUtils.equals(closedCallBackEvent.getActionId(), KEY_ENTRYKEY)
            && closedCallBackEvent.getReturnData() != null) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            this.getModel().setValue(KEY_ENTRYKEY, closedCallBackEvent.getReturnData(), rowIndex);
        }
    }

    // endregion

    // region help

    /**
     * 显示窗口.
     */
    private void showForm() {
        // 获取业务实体编码和已选分录
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);

        // A row with no entity chosen has nothing to pick entries from, so the click does nothing.
        DynamicObject entityObj = (DynamicObject) this.getModel().getValue(KEY_ENTITY, rowIndex);
        if (entityObj == null) {
            return;
        }

        // The entity's primary key is its number, which the picker needs to list that entity's
        // entries.
        String entityNumber = (String) entityObj.getPkValue();
        String selectFields = (String) this.getModel().getValue(KEY_ENTRYKEY, rowIndex);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ide_multientryselect");

        showParameter.getCustomParams().put("entitynumber", entityNumber);
        // The picker receives the row's current comma-joined selection, which may be null on a new
        // row.
        showParameter.getCustomParams().put("selectedentrys", selectFields);

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id ties the picker's result to closedCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(this, KEY_ENTRYKEY));

        getView().showForm(showParameter);
    }

    /**
     * 显示参数设置信息.
     */
    private void showParam() {
        EntryRowChangeParam param = getParam();
        // An empty parameter creates no rows. Rows are filled by index 0 to n-1 in listen-entity
        // order; for example, entry keys [a, b] become "a,b".
        if (!param.getListenEntities().isEmpty()) {
            this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, param.getListenEntities().size());
            for (int i = 0; i < param.getListenEntities().size(); i++) {
                EntryRowChangeListenEntity listenEntity = param.getListenEntities().get(i);
                this.getModel().setValue(KEY_ENTITY, listenEntity.getEntityNumber(), i);
                this.getModel().setValue(KEY_ENTRYKEY, StringUtils.join(listenEntity.getEntryKeys().toArray(), ","), i);
                this.getModel().setValue(KEY_ENTRYOP, StringUtils.join(listenEntity.getEntryOps().toArray(), ","), i);
            }
        }
    }

    /**
     * 返回参数.
     */
    private boolean returnParam() {
        EntryRowChangeParam param = new EntryRowChangeParam();

        DynamicObject obj = this.getModel().getDataEntity(true);
        DynamicObjectCollection rows = obj.getDynamicObjectCollection(KEY_ENTRYENTITY);
        // Rows without an entity are skipped. Keys and operations are passed on as the
        // comma-joined strings stored in the row.
        for (DynamicObject row : rows) {
            DynamicObject entityObj = row.getDynamicObject(KEY_ENTITY);
            if (entityObj != null) {
                String entityNumber = (String) entityObj.getPkValue();
                String entryKeys = row.getString(KEY_ENTRYKEY);
                String entryOps = row.getString(KEY_ENTRYOP);

                param.addListenEntity(entityNumber, entryKeys, entryOps);
            }
        }

        // The whole parameter goes back as one JSON string, the form that getParam reads on the
        // next open.
        getView().returnDataToParent(SerializationUtils.toJsonString(param));
        return true;
    }

    private EntryRowChangeParam getParam() {
        // A blank or missing value yields an empty parameter, so a scheme that has never been
        // configured opens with no rows.
        String paramValue = (String) this.getView().getFormShowParameter().getCustomParam(EntityTraceConfigPlugin.CUSTPARAM_SCHEMEPARAM);
        if (StringUtils.isBlank(paramValue)) {
            return new EntryRowChangeParam();
        }
        return SerializationUtils.fromJsonString(paramValue, EntryRowChangeParam.class);
    }

    // endregion
}
