/*
 * Tests the config form bos_entitytraceconfig and the two settings forms it opens, driving them
 * through FormView as a user would. One realtime config, id 10 for user 1, is stored once before
 * all tests, with rows for KDErrorListener, EntryRowChange, MethodRun and a scheme id, Dropped,
 * that matches none of the seven known schemes. The tests check how the form merges these rows
 * into its seven scheme rows, and that each settings form turns the stored JSON into rows and
 * fields, then back into JSON on OK.
 */
package kd.bos.entity.trace.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;

class EntityTraceConfigPluginTest {

    private static final String ENTRY = "schemeentry";
    /**
     * Two entities: bd_material with two keys and two operations, and sal_order with one key and
     * an empty operation list.
     */
    private static final String ENTRY_ROW_PARAM = "{\"listenEntities\":[{\"entityNumber\":\"bd_material\",\"entryKeys\":[\"a\",\"b\"],\"entryOps\":[\"add\",\"delete\"]},"
            + "{\"entityNumber\":\"sal_order\",\"entryKeys\":[\"items\"],\"entryOps\":[]}]}";
    /**
     * The second common method has type "unknown"; after a save it is missing from the JSON.
     */
    private static final String METHOD_PARAM = "{\"listenMethods\":[{\"type\":\"list\",\"name\":\"List.load\"}],"
            + "\"commonMethods\":[{\"type\":\"formula\",\"name\":\"\"},{\"type\":\"unknown\",\"name\":\"x\"}]}";

    @BeforeAll
    static void storeRealtimeConfig() {
        RequestContext.set(new RequestContext(1, "session", "account", "tenant"));
        insert("insert into t_log_etconfig (fid, frealtime, fcreatorid, fcreatetime) values (?, ?, ?, ?)", 10L, true, 1L,
                new Timestamp(0));
        row(1, "KDErrorListener", false, null);
        row(2, "EntryRowChange", true, ENTRY_ROW_PARAM);
        row(3, "MethodRun", true, METHOD_PARAM);
        // Dropped matches no known scheme, so the form shows no row for it.
        row(4, "Dropped", true, null);
    }

    private static void row(long entryId, String schemeId, boolean enable, String param) {
        // fseq equals the entry id, so the rows are stored in the order 1 to 4.
        insert("insert into t_log_etconfigentry (fentryid, fid, fseq, fschemeid, fschemeenable, fschemeparam) values (?, ?, ?, ?, ?, ?)",
                entryId, 10L, (int) entryId, schemeId, enable, param);
    }

    private static void insert(String sql, Object... values) {
        DB.query(DBRoute.log, new SqlBuilder().append(sql, values), rs -> null);
    }

    /**
     * The realtime flag is passed as text, "true" or null.
     */
    private static FormView openConfig(String realtime) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_entitytraceconfig");
        parameter.getCustomParams().put("realtime", realtime);
        return FormView.show(parameter);
    }

    private static List<String> column(IDataModel model, String entry, String field) {
        List<String> values = new ArrayList<>();
        for (DynamicObject row : model.getDataEntity(true).getDynamicObjectCollection(entry)) {
            values.add(row.getString(field));
        }
        return values;
    }

    /**
     * Opens the settings form of the config's scheme row.
     */
    private static FormView openSettings(FormView config, int row) {
        config.selectRow(ENTRY, row);
        config.clickButton("schemeparam");
        // The settings form just opened is the newest child view.
        return config.getChildViews().get(config.getChildViews().size() - 1);
    }

    @Test
    void configFormEditsTheStoredConfigOfItsMode() {
        FormView config = openConfig("true");
        IDataModel model = config.getModel();
        assertEquals(10L, model.getDataEntity(true).getPkValue());
        assertEquals(Boolean.TRUE, model.getValue("realtime"));
        assertEquals(List.of("DynamicObject_Set", "CallStock", "MethodRun", "KDErrorListener", "EntryRowChange",
                "OperateMessageListener", "CallPluginAudit"), column(model, ENTRY, "schemeid"));
        // KDErrorListener shows false from its stored row, and EntryRowChange and MethodRun show
        // true from theirs; schemes with no row take the realtime defaults, so only
        // DynamicObject_Set is on among them.
        assertEquals(List.of("true", "false", "true", "false", "true", "false", "false"), column(model, ENTRY, "schemeenable"));
        // Row 3 is KDErrorListener; the name and description come from the scheme, not from the
        // stored row.
        assertEquals("异常监听", model.getValue("schemename", 3));
        assertEquals("监听运行中的异常，输出执行参数和过程变量值", model.getValue("schemedesc", 3));

        // Row 4 is EntryRowChange, whose settings open as a modal bos_entryrowchangeparam form.
        FormView settings = openSettings(config, 4);
        assertEquals("bos_entryrowchangeparam", settings.getFormShowParameter().getFormId());
        assertEquals(ShowType.Modal, settings.getFormShowParameter().getOpenStyle().getShowType());
        // OK without edits writes back exactly the JSON that was stored.
        settings.click("btnok");
        assertTrue(settings.isClosed());
        assertEquals(ENTRY_ROW_PARAM, model.getValue("schemeparam", 4));

        // Closing without OK leaves row 1's schemeparam unset.
        openSettings(config, 1).close();
        assertNull(model.getValue("schemeparam", 1));
        // KDErrorListener takes no parameter, so the form shows a tip instead.
        openSettings(config, 3);
        assertEquals(List.of("本方案不需要配置参数。"), config.getTips());

        // The label opens one link.
        config.click("labelap");
        assertEquals(1, config.getUrls().size());

        // This test stored no background config, so the form shows a new config: key 0, realtime
        // false, seven scheme rows.
        FormView background = openConfig(null);
        assertEquals(Boolean.FALSE, background.getModel().getValue("realtime"));
        assertEquals(0L, background.getModel().getDataEntity(true).getPkValue());
        assertEquals(7, background.getModel().getEntryRowCount(ENTRY));
    }

    @Test
    void entryRowChangeSettingsRoundTrip() {
        FormView config = openConfig("true");
        FormView settings = openSettings(config, 4);
        IDataModel model = settings.getModel();
        // Each entity becomes one row with its lists joined by commas, and an empty list shows as
        // an empty string.
        assertEquals(List.of("a,b", "items"), column(model, "entryentity", "entrykey"));
        assertEquals(List.of("add,delete", ""), column(model, "entryentity", "entryop"));

        settings.selectRow("entryentity", 1);
        settings.clickButton("entrykey");
        FormView picker = settings.getChildViews().get(0);
        // The picker gets the row's entity number and its current keys.
        assertEquals("sal_order", picker.getFormShowParameter().getCustomParam("entitynumber"));
        assertEquals("items", picker.getFormShowParameter().getCustomParam("selectedentrys"));
        // The picked text goes back into row 1's entrykey.
        picker.returnDataToParent("items,lines");
        picker.close();
        assertEquals("items,lines", model.getValue("entrykey", 1));

        // a row without entity opens no picker and is left out of the result
        model.batchCreateNewEntryRow("entryentity", 1);
        settings.selectRow("entryentity", 2);
        settings.clickButton("entrykey");
        // The child count stays at one, the earlier picker, so no new view opened.
        assertEquals(1, settings.getChildViews().size());
        settings.click("btnok");
        String param = (String) config.getModel().getValue("schemeparam", 4);
        // "items,lines" is split into two keys, and the blank row is dropped, so only sal_order's
        // key list changes: ["items"] becomes ["items","lines"].
        assertEquals(ENTRY_ROW_PARAM.replace("[\"items\"]", "[\"items\",\"lines\"]"), param);

        // Reopening reads the saved JSON, so the edit shows.
        assertEquals(List.of("a,b", "items,lines"), column(openSettings(config, 4).getModel(), "entryentity", "entrykey"));
        // A blank parameter gives a settings form with no rows.
        config.getModel().setValue("schemeparam", " ", 4);
        assertEquals(0, openSettings(config, 4).getModel().getEntryRowCount("entryentity"));
    }

    @Test
    void methodListenSettingsRoundTrip() {
        FormView config = openConfig("true");
        FormView settings = openSettings(config, 2);
        IDataModel model = settings.getModel();
        assertEquals(List.of("List.load"), column(model, "entryentity", "listenname"));
        // formula appears in commonMethods, so its box is checked; datareader does not appear, so
        // its box is not.
        assertEquals(Boolean.TRUE, model.getValue("op_formula"));
        assertEquals(Boolean.FALSE, model.getValue("op_datareader"));

        // Checking datareader adds {"type":"datareader","name":"loadSingle"} on save; formula
        // keeps its empty name, and the "unknown" entry is dropped.
        model.setValue("op_datareader", true);
        settings.click("btnok");
        String param = (String) config.getModel().getValue("schemeparam", 2);
        assertEquals("{\"listenMethods\":[{\"type\":\"list\",\"name\":\"List.load\"}],\"commonMethods\":[{\"type\":\"formula\",\"name\":\"\"},"
                + "{\"type\":\"datareader\",\"name\":\"loadSingle\"}]}", param);

        IDataModel reopened = openSettings(config, 2).getModel();
        assertEquals(Boolean.TRUE, reopened.getValue("op_datareader"));
        // The listen-method row survives the round trip as a single row.
        assertEquals(1, reopened.getEntryRowCount("entryentity"));
    }
}
