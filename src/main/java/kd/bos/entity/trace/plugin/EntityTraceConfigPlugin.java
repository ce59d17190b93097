/*
 * Edits the entity trace configuration as a bill form. On creation it loads either the realtime or
 * the background configuration, chosen by the "realtime" custom parameter. It then rebuilds the
 * scheme entry so it holds one row per listen scheme the loader returns, reusing rows already
 * configured for the same scheme id. Clicking a row's parameter field opens that scheme's own
 * setting form modally with the row's current parameter string, and the string returned when that
 * form closes is written back into the current row. Clicking either of two help controls opens a
 * web page.
 */
package kd.bos.entity.trace.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.trace.config.EntityTraceConfigReader;
import kd.bos.entity.trace.scheme.ListenScheme;
import kd.bos.entity.trace.scheme.ListenSchemeLoader;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;

public class EntityTraceConfigPlugin extends AbstractBillPlugIn {

    /**
     * Resource project name passed to ResManager with every localized string in this class.
     */
    private static final String BOS_ENTITY_TRACE = "bos-entity-trace";

    /**
     * 自定义参数-开关实时跟踪.
     */
    public static final String CUSTPARAM_REALTIME = "realtime";

    /**
     * 自定义参数 - 当前方案及方案参数.
     */
    public static final String CUSTPARAM_SCHEMEPARAM = "schemeparam";

    /**
     * 日志跟踪配置表单id.
     */
    public static final String FORMID_ENTITY_TRACE_CONFIG = "bos_entitytraceconfig";

    /**
     * 开关实时跟踪.
     */
    private static final String KEY_REALTIME = "realtime";

    /**
     * 监听方案分录.
     */
    private static final String KEY_SCHEME_ENTRY = "schemeentry";

    /**
     * 方案标识.
     */
    private static final String KEY_SCHEME_ID = "schemeid";

    /**
     * 方案名称.
     */
    private static final String KEY_SCHEME_NAME = "schemename";

    /**
     * 方案描述.
     */
    private static final String KEY_SCHEME_DESC = "schemedesc";

    /**
     * 方案是否启用.
     */
    private static final String KEY_SCHEME_ENABLE = "schemeenable";

    /**
     * 方案参数.
     */
    private static final String KEY_SCHEME_PARAM = "schemeparam";

    /**
     * Keys of the two help controls; clicks on either are routed to click, which opens a web page.
     */
    private static final String VECTOR_AP = "vectorap";
    private static final String LABEL_AP = "labelap";

    // region 事件

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 监听参数文本编辑器单击事件
        TextEdit schemeParam = getView().getControl(KEY_SCHEME_PARAM);
        // The guard lets the plugin run on a layout that has no parameter field; without it the
        // listener call would throw.
        if (schemeParam != null) {
            schemeParam.addButtonClickListener(this);
        }

        addClickListeners(VECTOR_AP, LABEL_AP);
    }

    /**
     * 初始化新增数据.
     */
    public void createNewData(BizDataEventArgs e) {
        // The trace viewer opens this form with the realtime parameter set to "true", so it gets
        // the realtime configuration; any other caller gets the background one.
        boolean realtime = isRealtime();
        DynamicObject configObj = null;
        if (realtime) {
            configObj = EntityTraceConfigReader.loadRealtimeConfig();
        } else {
            configObj = EntityTraceConfigReader.loadBackGroundConfig();
        }
        // The loaded configuration replaces the blank data entity the form would otherwise create.
        e.setDataEntity(configObj);
    }

    /**
     * 初始化监听分录.
     */
    public void afterCreateNewData(EventObject e) {
        // Writes the same flag that chose the configuration into the realtime field, then rebuilds
        // the scheme rows from the loaded data.
        this.getModel().setValue(KEY_REALTIME, isRealtime());
        this.initEntryEntity();
    }

    // endregion

    // region private init

    /**
     * 初始化监听方案.
     */
    private void initEntryEntity() {
        /* 加载配置 */
        DynamicObject configObj = this.getModel().getDataEntity(true);
        // Existing rows are indexed by scheme id before the entry is cleared. Rows with a blank id
        // are dropped, and for a duplicated id the later row wins.
        DynamicObjectCollection rows = configObj.getDynamicObjectCollection(KEY_SCHEME_ENTRY);
        Map<String, DynamicObject> configRows = new HashMap<>(rows.size());
        for (DynamicObject row : rows) {
            String schemeId = row.getString(KEY_SCHEME_ID);
            if (StringUtils.isNotBlank(schemeId)) {
                configRows.put(schemeId, row);
            }
        }

        /* 清空分录 */
        rows.clear();

        /* 加载方案 */
        List<ListenScheme> listenSchemes = ListenSchemeLoader.load();
        // Rows come back in the loader's order; a configured scheme that the loader no longer
        // returns loses its row, because the entry was cleared above.
        for (ListenScheme listenScheme : listenSchemes) {
            String schemeId = listenScheme.getId();

            /* 新增行，如果方案已配置，需要加载配置 */
            DynamicObject row = configRows.get(schemeId);
            // A scheme with no saved row gets a new row, enabled according to its default
            // selection and with an empty parameter.
            if (row == null) {
                row = new DynamicObject(rows.getDynamicObjectType());
                row.set(KEY_SCHEME_ID, schemeId);
                row.set(KEY_SCHEME_ENABLE, listenScheme.isDefSelected());
            }

            /* 基础数据 */
            String name = listenScheme.getName().getLocaleValue_zh_CN();
            // Name and description are refreshed from the scheme on every load, even for saved
            // rows. The zh_CN text is the default for the resource id lookup.
            row.set(KEY_SCHEME_NAME, ResManager.loadKDString(name, listenScheme.getName_LangResId(), BOS_ENTITY_TRACE));

            String desc = listenScheme.getDesc().getLocaleValue_zh_CN();
            row.set(KEY_SCHEME_DESC, ResManager.loadKDString(desc, listenScheme.getDesc_LangResId(), BOS_ENTITY_TRACE));

            rows.add(row);
        }
    }

    // endregion

    // region 参数设置

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        // The parameter field is a field of the entry, so the row whose button was clicked is
        // taken to be the entry's current row.
        if (StringUtils.equals(source.getKey(), KEY_SCHEME_PARAM)) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_SCHEME_ENTRY);

            String schemeId = (String) this.getModel().getValue(KEY_SCHEME_ID, rowIndex);
            String schemeParam = (String) this.getModel().getValue(KEY_SCHEME_PARAM, rowIndex);

            this.showParamForm(schemeId, schemeParam);
        } else if (VECTOR_AP.equals(source.getKey()) ||
            LABEL_AP.equals(source.getKey())) {
            // Help controls open a fixed web page in the browser.
            getView().openUrl("https://docs.example/article/494819274070829824?productLineId=29&isKnowledge=2");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // Only the callback registered by showParamForm is handled here; a null return leaves the
        // row's parameter unchanged.
        if (StringUtils.equals(closedCallBackEvent.getActionId(), KEY_SCHEME_PARAM)) {
            String paramValue = (String) closedCallBackEvent.getReturnData();
            if (paramValue != null) {
                // The row is looked up again as the current entry row, the same lookup click used
                // to read the parameter.
                int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_SCHEME_ENTRY);
                this.getModel().setValue(KEY_SCHEME_PARAM, paramValue, rowIndex);
            }
        }
    }

    /**
     * 显示参数
     */
    private void showParamForm(String schemeId, String paramValue) {
        ListenScheme listenScheme = ListenSchemeLoader.get(schemeId);
        // An unknown scheme id, or a scheme with no setting form, shows a tip and opens nothing.
        if (listenScheme == null || StringUtils.isBlank(listenScheme.getSettingFormId())) {
            String fmt = ResManager.loadKDString("本方案不需要配置参数。", "EntityTraceConfigPlugin_0", BOS_ENTITY_TRACE);
            getView().showTipNotification(fmt);
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(listenScheme.getSettingFormId());

        // The setting form reads the current value under this key, as EntryRowChangePlugin does,
        // and returns the edited string.
        showParameter.getCustomParams().put(CUSTPARAM_SCHEMEPARAM, paramValue);

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id is what closedCallBack matches to recognise this form's result.
        showParameter.setCloseCallBack(new CloseCallBack(this, KEY_SCHEME_PARAM));

        getView().showForm(showParameter);
    }
    // endregion

    private boolean isRealtime() {
        // A blank or missing parameter means background. Otherwise Boolean.parseBoolean applies,
        // so only "true" in any letter case selects realtime; "yes" gives false.
        String realtime = (String) this.getView().getFormShowParameter().getCustomParam(CUSTPARAM_REALTIME);
        if (StringUtils.isBlank(realtime)) {
            return false;
        }
        return Boolean.parseBoolean(realtime);
    }
}
