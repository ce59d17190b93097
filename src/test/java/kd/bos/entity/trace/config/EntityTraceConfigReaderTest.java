/*
 * Tests EntityTraceConfigReader against config rows inserted once into the log database before any
 * test runs. loadConfigFromCache should return seven schemes in a fixed order, each taking enable
 * and param from a stored row of the right mode and user, or from a default when there is no row.
 * Other tests check which stored config the two load methods pick, and the defaults that
 * createSchemeParam gives with no row, one of them read from a system property. All tests share
 * that data and choose the user through RequestContext.
 */
package kd.bos.entity.trace.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.ListenSchemeParam;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.trace.scheme.ListenSchemeLoader;

class EntityTraceConfigReaderTest {

    @BeforeAll
    static void storeConfigs() {
        // background configs 10 (oldest) and 11; realtime configs 20 of user 1 and 30 of user 2
        config(10, false, 9, "2026-01-01 00:00:00");
        // Config 11 is newer than 10, and both are background configs.
        config(11, false, 9, "2026-02-01 00:00:00");
        config(20, true, 1, "2026-03-01 00:00:00");
        // Config 30 belongs to user 2 and is older than user 1's config 20.
        config(30, true, 2, "2026-01-01 00:00:00");
        row(101, 10, "KDErrorListener", false, null);
        row(102, 10, "CallStock", true, "{\"ms\":100}");
        row(111, 11, "KDErrorListener", true, null);
        row(201, 20, "DynamicObject_Set", false, null);
        row(202, 20, "MethodRun", true, "{\"listenMethods\":[]}");
        row(301, 30, "MethodRun", false, null);
    }

    private static void config(long id, boolean realtime, long creator, String createTime) {
        DB.query(DBRoute.log, new SqlBuilder().append("insert into t_log_etconfig (fid, frealtime, fcreatorid, fcreatetime) values (?, ?, ?, ?)",
                id, realtime, creator, Timestamp.valueOf(createTime)), rs -> null);
    }

    /**
     * fseq is entryId modulo 10; for example, 202 gives 2, so MethodRun is the second row of
     * config 20.
     */
    private static void row(long entryId, long id, String schemeId, boolean enable, String param) {
        DB.query(DBRoute.log, new SqlBuilder().append("insert into t_log_etconfigentry (fentryid, fid, fseq, fschemeid, fschemeenable, fschemeparam) values (?, ?, ?, ?, ?, ?)",
                entryId, id, (int) entryId % 10, schemeId, enable, param), rs -> null);
    }

    /**
     * Sets the user first, because the reader takes the user from the current request.
     */
    private static Map<String, ListenSchemeParam> load(long userId, boolean realtime) {
        RequestContext.set(new RequestContext(userId, "session", "account", "tenant"));
        return EntityTraceConfigReader.loadConfigFromCache(realtime).getParams();
    }

    @Test
    void storedConfigsComeBackPerModeAndUser() {
        Map<String, ListenSchemeParam> background = load(1, false);
        assertEquals(List.of("DynamicObject_Set", "CallStock", "MethodRun", "KDErrorListener", "EntryRowChange",
                "OperateMessageListener", "CallPluginAudit"), List.copyOf(background.keySet()));
        // False comes from row 101 of config 10, not row 111 of config 11, so the oldest
        // background config wins.
        assertFalse(background.get("KDErrorListener").isEnable());
        assertTrue(background.get("CallStock").isEnable());
        assertEquals("{\"ms\":100}", background.get("CallStock").getParam());
        // no stored row: a realtime scheme is off in the background
        assertFalse(background.get("DynamicObject_Set").isEnable());

        // User 1 in realtime reads config 20: row 201 switches DynamicObject_Set off, and row 202
        // switches MethodRun on with its param.
        Map<String, ListenSchemeParam> realtime = load(1, true);
        assertFalse(realtime.get("DynamicObject_Set").isEnable());
        assertTrue(realtime.get("MethodRun").isEnable());
        assertEquals("{\"listenMethods\":[]}", realtime.get("MethodRun").getParam());
        // Config 20 has no KDErrorListener row, yet the scheme is on, so the realtime default
        // applies.
        assertTrue(realtime.get("KDErrorListener").isEnable());

        // User 2 reads their own config 30, where MethodRun is off.
        assertFalse(load(2, true).get("MethodRun").isEnable());
        // User 3 has no realtime config, so DynamicObject_Set takes its realtime default, which is
        // on.
        assertTrue(load(3, true).get("DynamicObject_Set").isEnable());
    }

    @Test
    void loadReadsTheOldestConfigWithItsRows() {
        RequestContext.set(new RequestContext(1, "session", "account", "tenant"));
        // Both 10 and 11 are background configs; the oldest one is returned.
        assertEquals(10L, EntityTraceConfigReader.loadBackGroundConfig().getPkValue());
        // User 1's config 20 is returned, not user 2's older config 30.
        assertEquals(20L, EntityTraceConfigReader.loadRealtimeConfig().getPkValue());
        assertEquals("MethodRun", EntityTraceConfigReader.loadRealtimeConfig().getDynamicObjectCollection("schemeentry").get(1).getString("schemeid"));
        RequestContext.set(new RequestContext(4, "session", "account", "tenant"));
        // User 4 has no realtime config, so null is returned.
        assertNull(EntityTraceConfigReader.loadRealtimeConfig());
    }

    @Test
    void defaultsWithoutStoredRowFollowTheMode() {
        // With no stored row the mode decides: in realtime DynamicObject_Set is on and CallStock
        // is off; in background KDErrorListener is on and EntryRowChange is off.
        assertTrue(EntityTraceConfigReader.createSchemeParam(ListenSchemeLoader.get("DynamicObject_Set"), null, true).isEnable());
        assertFalse(EntityTraceConfigReader.createSchemeParam(ListenSchemeLoader.get("CallStock"), null, true).isEnable());
        assertTrue(EntityTraceConfigReader.createSchemeParam(ListenSchemeLoader.get("KDErrorListener"), null, false).isEnable());
        assertFalse(EntityTraceConfigReader.createSchemeParam(ListenSchemeLoader.get("EntryRowChange"), null, false).isEnable());

        // The property holds JSON with enable and param; in background it switches CallPluginAudit
        // on with param {"ms":5}.
        System.setProperty("bos.entitytrace.callpluginaudit.param", "{\"enable\":true,\"param\":{\"ms\":5}}");
        try {
            ListenSchemeParam param = EntityTraceConfigReader.createSchemeParam(ListenSchemeLoader.get("CallPluginAudit"), null, false);
            assertTrue(param.isEnable());
            assertEquals("{\"ms\":5}", param.getParam());
            // in realtime the default selection decides, not the MC parameter
            assertFalse(EntityTraceConfigReader.createSchemeParam(ListenSchemeLoader.get("CallPluginAudit"), null, true).isEnable());
        } finally {
            // Cleared in finally so the property cannot reach other tests, even when an assertion
            // fails.
            System.clearProperty("bos.entitytrace.callpluginaudit.param");
        }
    }
}
