/*
 * Checks the listen schemes that ListenSchemeLoader returns, both in load order and by id, and how
 * getListenerParamByMC reads a scheme's system property. The property value is JSON holding enable
 * and param, and only an enabled, well-formed, non-empty param comes back, as the param's JSON
 * text.
 */
package kd.bos.entity.trace.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ListenSchemeTest {

    private static final String ENTRY_ROW_PARAM = "bos.entitytrace.entryrowchange.param";
    private static final String AUDIT_PARAM = "bos.entitytrace.callpluginaudit.param";

    @AfterEach
    void tearDown() {
        // System properties are shared by the whole JVM, so both are cleared after each test to
        // keep one test's value out of the next.
        System.clearProperty(ENTRY_ROW_PARAM);
        System.clearProperty(AUDIT_PARAM);
    }

    private static String mcParam(String property, String schemeId, String value) {
        // The property is set just before the lookup, so this relies on the scheme reading it at
        // call time.
        System.setProperty(property, value);
        return ListenSchemeLoader.get(schemeId).getListenerParamByMC();
    }

    @Test
    void schemesLoadInOrderAndGiveTheirMcParam() {
        List<String> ids = new ArrayList<>();
        ListenSchemeLoader.load().forEach(scheme -> ids.add(scheme.getId()));
        assertEquals(List.of("DynamicObject_Set", "CallStock", "MethodRun", "KDErrorListener", "EntryRowChange",
                "OperateMessageListener", "CallPluginAudit"), ids);
        // getName() is compared through toString(), which gives the scheme's display text.
        assertEquals("方法执行监听", ListenSchemeLoader.get("MethodRun").getName().toString());
        assertNull(ListenSchemeLoader.get("Unknown"));

        String param = "{\"listenEntities\":[{\"entityNumber\":\"bd_material\",\"entryKeys\":[\"entry\"],\"entryOps\":[\"add\"]}]}";
        // With enable true and a param object, only the param part comes back.
        assertEquals(param, mcParam(ENTRY_ROW_PARAM, "EntryRowChange", "{\"enable\":true,\"param\":" + param + "}"));
        assertEquals("{\"ms\":1}", mcParam(AUDIT_PARAM, "CallPluginAudit", "{\"enable\":true,\"param\":{\"ms\":1}}"));
    }

    @Test
    void mcParamIsNullWhenDisabledMissingOrInvalid() {
        // With no property set, the result is null.
        assertNull(ListenSchemeLoader.get("EntryRowChange").getListenerParamByMC());
        assertNull(mcParam(ENTRY_ROW_PARAM, "EntryRowChange", "{\"enable\":false,\"param\":{\"listenEntities\":[{}]}}"));
        assertNull(mcParam(ENTRY_ROW_PARAM, "EntryRowChange", "{\"enable\":true}"));
        // An empty listenEntities list counts as having no param for EntryRowChange.
        assertNull(mcParam(ENTRY_ROW_PARAM, "EntryRowChange", "{\"enable\":true,\"param\":{\"listenEntities\":[]}}"));
        assertNull(mcParam(ENTRY_ROW_PARAM, "EntryRowChange", "not json"));
        // A param that is an array rather than an object gives null.
        assertNull(mcParam(AUDIT_PARAM, "CallPluginAudit", "{\"enable\":true,\"param\":[1]}"));
        // KDErrorListener does not read the audit property, so the value that CallPluginAudit
        // accepts gives null for it.
        assertNull(mcParam(AUDIT_PARAM, "KDErrorListener", "{\"enable\":true,\"param\":{\"ms\":1}}"));
    }
}
