/*
 * Builds a fixed set of seven listening schemes in code and caches them in a static list and in a
 * static map keyed by scheme id. load returns a new ArrayList copy of the cached list in creation
 * order. Callers may therefore reorder or filter that copy without touching the cache, but the
 * ListenScheme objects inside it are shared and mutable. get looks up a scheme by id. Whichever of
 * the two is called first triggers the one-time build in the synchronized loadSchemes.
 */
package kd.bos.entity.trace.scheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 监听方案加载，当前总共7个方案.
 */

public class ListenSchemeLoader {
    /**
     * Both caches are filled together, once, inside loadSchemes. The map is assigned only after
     * it is filled.
     */
    private static volatile Map<String, ListenScheme> listenSchemeMap;
    /**
     * Read and written only inside the synchronized loadSchemes, so it needs no volatile; it is
     * never reassigned after the first build.
     */
    private static List<ListenScheme> listenSchemeList;

    /**
     * Resource project name passed with every localized name and description.
     */
    private static final String BOS_ENTITY_TRACE = "bos-entity-trace";

    private ListenSchemeLoader() {
    }

    public static List<ListenScheme> load() {
        // Always goes through the lock, whereas get only enters loadSchemes while the map is still
        // null.
        return new ArrayList<>(loadSchemes());
    }

    public static ListenScheme get(String schemeId) {
        // Built lazily on first use. loadSchemes checks again under its lock, so concurrent first
        // calls build the schemes only once.
        if (listenSchemeMap == null) {
            loadSchemes();
        }
        // Returns null for an unknown id, and also for a null id, because HashMap accepts a null
        // key.
        return listenSchemeMap.get(schemeId);
    }

    private static synchronized List<ListenScheme> loadSchemes() {
        // The list, not the map, records whether the build has run; the map is assigned last, so
        // get never sees a half-filled map.
        if (listenSchemeList == null) {
            // A capacity of 7 matches the seven factory calls below.
            listenSchemeList = new ArrayList<ListenScheme>(7);
            listenSchemeList.add(createDynamicObjectSetScheme());
            listenSchemeList.add(createCallStockScheme());
            listenSchemeList.add(createMethodRunScheme());
            listenSchemeList.add(createExceptionScheme());
            listenSchemeList.add(createEntryRowScheme());
            listenSchemeList.add(createOpMessageScheme());
            listenSchemeList.add(createCallPluginAuditScheme());

            Map<String, ListenScheme> schemeMap = new HashMap<>(listenSchemeList.size());
            for (ListenScheme listenScheme : listenSchemeList) {
                // The ids are unique across the seven factories; a duplicate id would replace the
                // earlier entry in the map while the list still held both.
                schemeMap.put(listenScheme.getId(), listenScheme);
            }
            listenSchemeMap = schemeMap;
        }
        return listenSchemeList;
    }

    /**
     * Every factory fills the same properties in the same way: the id; the localized name and
     * description, each built from default text, a resource id and BOS_ENTITY_TRACE, with that
     * resource id also stored; the listener class name; the setting form id; realtime;
     * defSelected; and seq.
     */
    private static ListenScheme createDynamicObjectSetScheme() {
        ListenScheme scheme = new ListenScheme();
        scheme.setId("DynamicObject_Set");
        String name_LangResId = "ListenSchemeLoader_0";
        scheme.setName(ResManager.getLocaleString("字段值改动", name_LangResId, BOS_ENTITY_TRACE));
        scheme.setName_LangResId(name_LangResId);
        String desc_LangResId = "ListenSchemeLoader_1";
        scheme.setDesc(ResManager.getLocaleString("监听字段值的改动，在字段值改动时输出信息，列出字段原始值、最新值", desc_LangResId, BOS_ENTITY_TRACE));
        scheme.setDesc_LangResId(desc_LangResId);
        scheme.setListenerClass("kd.bos.entity.trace.listener.DynamicObjectSetListener");
        scheme.setSettingFormId("bos_dynamicobjectsetparam");
        scheme.setRealtime(true);
        scheme.setDefSelected(true);//默认选中
        // Three schemes share seq 1, and this class never sorts by seq, so the list order is just
        // the add order in loadSchemes.
        scheme.setSeq(1);
        return scheme;
    }

    private static ListenScheme createCallStockScheme() {
        ListenScheme scheme = new ListenScheme();
        scheme.setId("CallStock");
        String name_LangResId = "ListenSchemeLoader_2";
        scheme.setName(ResManager.getLocaleString("代码调用消耗", name_LangResId, BOS_ENTITY_TRACE));
        scheme.setName_LangResId(name_LangResId);
        String desc_LangResId = "ListenSchemeLoader_3";
        scheme.setDesc(ResManager.getLocaleString("监听代码调用的消耗，处理超过一定时长，输出报告", desc_LangResId, BOS_ENTITY_TRACE));
        scheme.setDesc_LangResId(desc_LangResId);
        scheme.setListenerClass("kd.bos.entity.trace.listener.CallStockListener");
        scheme.setSettingFormId("bos_et_callstocklistener");
        scheme.setRealtime(true);
        scheme.setDefSelected(false);
        scheme.setSeq(1);
        return scheme;
    }

    private static ListenScheme createMethodRunScheme() {
        ListenScheme scheme = new ListenScheme();
        scheme.setId("MethodRun");
        String name_LangResId = "ListenSchemeLoader_4";
        scheme.setName(ResManager.getLocaleString("方法执行监听", name_LangResId, BOS_ENTITY_TRACE));
        scheme.setName_LangResId(name_LangResId);
        String desc_LangResId = "ListenSchemeLoader_5";
        scheme.setDesc(ResManager.getLocaleString("监听指定方法的执行，输出执行参数和过程变量值", desc_LangResId, BOS_ENTITY_TRACE));
        scheme.setDesc_LangResId(desc_LangResId);
        scheme.setListenerClass("kd.bos.entity.trace.listener.MethodListener");
        scheme.setSettingFormId("bos_et_methodlistener");
        scheme.setRealtime(true);
        scheme.setDefSelected(false);
        scheme.setSeq(1);
        return scheme;
    }

    private static ListenScheme createExceptionScheme() {
        ListenScheme scheme = new ListenScheme();
        scheme.setId("KDErrorListener");
        String name_LangResId = "ListenSchemeLoader_6";
        scheme.setName(ResManager.getLocaleString("异常监听", name_LangResId, BOS_ENTITY_TRACE));
        scheme.setName_LangResId(name_LangResId);
        String desc_LangResId = "ListenSchemeLoader_7";
        scheme.setDesc(ResManager.getLocaleString("监听运行中的异常，输出执行参数和过程变量值", desc_LangResId, BOS_ENTITY_TRACE));
        scheme.setDesc_LangResId(desc_LangResId);
        scheme.setListenerClass("kd.bos.entity.trace.listener.KDErrorListener");
        scheme.setSettingFormId("");//不使用参数
        scheme.setRealtime(false);//非实时
        scheme.setDefSelected(true);//默认选中
        scheme.setSeq(90);//异常监听放最后
        return scheme;
    }

    private static ListenScheme createEntryRowScheme() {
        ListenScheme scheme = new ListenScheme();
        scheme.setId("EntryRowChange");
        String name_LangResId = "ListenSchemeLoader_8";
        scheme.setName(ResManager.getLocaleString("分录行增删", name_LangResId, BOS_ENTITY_TRACE));
        scheme.setName_LangResId(name_LangResId);
        String desc_LangResId = "ListenSchemeLoader_9";
        scheme.setDesc(ResManager.getLocaleString("监听分录行增删改变，在分录行增删时输出信息", desc_LangResId, BOS_ENTITY_TRACE));
        scheme.setDesc_LangResId(desc_LangResId);
        scheme.setListenerClass("kd.bos.entity.trace.listener.EntryRowChangeListener");
        scheme.setSettingFormId("bos_entryrowchangeparam");
        scheme.setRealtime(false);
        scheme.setDefSelected(false);
        scheme.setSeq(10);//在MethodRun之后

        // This is one of only two schemes with an MC name, so for the other five
        // getListenerParamByMC returns null at its first check. The property value is used only if
        // it is JSON with "enable" and "param" keys and this listener class implements
        // IListenerParamCheck.
        scheme.setListenerParamMcName("bos.entitytrace.entryrowchange.param");//开放MC参数配置
        return scheme;
    }

    private static ListenScheme createOpMessageScheme() {
        ListenScheme scheme = new ListenScheme();
        scheme.setId("OperateMessageListener");
        String name_LangResId = "ListenSchemeLoader_10";
        scheme.setName(ResManager.getLocaleString("操作提示监听", name_LangResId, BOS_ENTITY_TRACE));
        scheme.setName_LangResId(name_LangResId);
        String desc_LangResId = "ListenSchemeLoader_11";
        scheme.setDesc(ResManager.getLocaleString("监听操作过程中生成的提示信息", desc_LangResId, BOS_ENTITY_TRACE));
        scheme.setDesc_LangResId(desc_LangResId);
        scheme.setListenerClass("kd.bos.entity.trace.listener.OperateMessageListener");
        scheme.setSettingFormId("");//不使用参数
        scheme.setRealtime(true);
        scheme.setDefSelected(false);//默认未选中
        scheme.setSeq(11);
        return scheme;
    }

    private static ListenScheme createCallPluginAuditScheme() {
        ListenScheme scheme = new ListenScheme();
        scheme.setId("CallPluginAudit");
        String name_LangResId = "ListenSchemeLoader_12";
        scheme.setName(ResManager.getLocaleString("插件性能审计", name_LangResId, BOS_ENTITY_TRACE));
        scheme.setName_LangResId(name_LangResId);
        String desc_LangResId = "ListenSchemeLoader_13";
        scheme.setDesc(ResManager.getLocaleString("监听调用插件方法的消耗，处理超过一定时长，输出报告", desc_LangResId, BOS_ENTITY_TRACE));
        scheme.setDesc_LangResId(desc_LangResId);
        scheme.setListenerClass("kd.bos.entity.trace.listener.CallPluginAuditListener");
        scheme.setSettingFormId("bos_callpluginauditparam");
        scheme.setRealtime(false);
        scheme.setDefSelected(false);//默认未选中
        scheme.setSeq(12);

        // Uses the same MC mechanism as the entry-row scheme, under its own property key.
        scheme.setListenerParamMcName("bos.entitytrace.callpluginaudit.param");//开放MC参数配置
        return scheme;
    }
}
