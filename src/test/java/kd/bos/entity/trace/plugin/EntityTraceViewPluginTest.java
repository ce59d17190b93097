/*
 * Drives the entity trace viewer form through its toolbar and progress-bar ticks, feeding it
 * traced calls through the message cache, and checks the entry rows, toolbar states and realtime
 * flag that result. A test opens a viewer with open(), presses tbnstart, writes message packages
 * with cache() or MessageCacheWriter.put(), and then ticks progressbar so the viewer reads them.
 * Calls are given as (id, pid, level) triples: pid links a call to its parent, and level sets how
 * far the type column is indented. The focus tests build a fixed tree with viewerWithTree() and
 * read the focus pages that the viewer opens as child views.
 */
package kd.bos.entity.trace.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.TraceSpan;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.trace.cache.ConfigCacheReader;
import kd.bos.entity.trace.cache.MessageCacheWriter;
import kd.bos.entity.trace.cache.MessagePackage;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ProgressEvent;

class EntityTraceViewPluginTest {

    private static final String ENTRY = "entryentity";

    @BeforeEach
    void setUp() {
        // Sets a request context on the test thread before each test, so code that calls
        // RequestContext.get() finds user 1 instead of null.
        RequestContext.set(new RequestContext(1, "session", "account", "tenant"));
    }

    private static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return FormView.show(parameter);
    }

    /**
     * Caches one message package of calls given as (id, pid, level), as the cache writer does.
     */
    private static void cache(long... calls) {
        MessagePackage messagePackage = new MessagePackage();
        // The loop steps by three, so calls.length must be a multiple of three; a partial triple
        // at the end would index past the array.
        for (int i = 0; i < calls.length; i += 3) {
            // Each triple becomes a span named Op.m<id> with message msg<id>, and the id is passed
            // again as the last argument; for example, cache(3, 1, 2) gives id 3, parent 1 and
            // level 2, which the viewer shows as |---Op.m3.
            TraceSpan span = new TraceSpan(calls[i], calls[i + 1], (int) calls[i + 2], "Op", "m" + calls[i], "trace", calls[i]);
            messagePackage.getMessages().add(new MessagePackage.Message(span, "msg" + calls[i]));
        }
        MessageCacheWriter.put(messagePackage);
    }

    private static void assertBar(FormView view, boolean start, boolean pause, boolean stop, boolean config) {
        // Comparing the four flags as one list reports every wrong button in a single failure
        // instead of stopping at the first.
        assertEquals(List.of(start, pause, stop, config), List.of(view.isEnabled("tbnstart"), view.isEnabled("tbnpause"),
                view.isEnabled("tbnstop"), view.isEnabled("tbnconfig")));
    }

    private static List<Object> column(FormView view, String field) {
        List<Object> values = new ArrayList<>();
        // Reads one value per entry row, in row order, from the view's model.
        for (int i = 0; i < view.getModel().getEntryRowCount(ENTRY); i++) {
            values.add(view.getModel().getValue(field, i));
        }
        return values;
    }

    @Test
    void viewerShowsTracedCallsWhileRunning() throws Exception {
        FormView view = open("bos_entitytraceview");
        // Before tracing starts, only start and config are enabled.
        assertBar(view, true, false, false, true);
        view.itemClick("tbmain", "tbnstart");
        // While tracing runs, pause and stop are enabled and config is locked, and starting turns
        // realtime on in the config cache.
        assertBar(view, false, true, true, false);
        assertTrue(ConfigCacheReader.isRealtime());

        // This span carries a field change (qty from 1 to 2) and is written in its own package
        // between two others, which checks that rows keep cache order across packages.
        TraceSpan span = new TraceSpan(2, 1, 2, "DynamicObject_Set", "set", "Bill.save", "qty", 1, 2);
        cache(1, 0, 1);
        MessagePackage later = new MessagePackage();
        later.getMessages().add(new MessagePackage.Message(span, "[qty, 1, 2]"));
        MessageCacheWriter.put(later);
        cache(3, 1, 2);
        // Sleeping before finish() gives the span a cost above zero, which is asserted below.
        Thread.sleep(3);
        span.finish();
        MessagePackage cost = new MessagePackage();
        cost.getCosts().add(new MessagePackage.Cost(span));
        // The cost comes in a later package than the span's message, so the viewer has to match it
        // to the row it already shows for id 2.
        MessageCacheWriter.put(cost);
        view.tick("progressbar");

        IDataModel model = view.getModel();
        // Level-2 calls get the |--- prefix and the level-1 call gets none.
        assertEquals(List.of("Op.m1", "|---DynamicObject_Set.set", "|---Op.m3"), column(view, "type"));
        assertEquals(List.of("msg1", "[qty, 1, 2]", "msg3"), column(view, "message"));
        // Only the span that has a cost package gets a cost; the other rows stay at 0.
        assertEquals(List.of(0L, span.getCost(), 0L), column(view, "cost"));
        assertTrue(span.getCost() > 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        assertEquals(format.format(new Date(span.getStartTime())), model.getValue("createtime", 1));
        // createtime holds the start time as text to the millisecond, while createtime1 holds it
        // as a Date cut to whole seconds; for example, a start of 1234567 ms gives 1234000.
        assertEquals(span.getStartTime() / 1000 * 1000, ((Date) model.getValue("createtime1", 1)).getTime());
        // All three rows also reached the client grid, not just the model.
        assertEquals(3, view.getClientRows(ENTRY).size());

        view.itemClick("tbmain", "tbnpause");
        assertBar(view, true, false, true, false);
        // While tracing is paused, call 4 is cached but not read, so the row count stays at 3;
        // realtime stays on the whole time.
        cache(4, 0, 1);
        view.tick("progressbar");
        assertEquals(3, model.getEntryRowCount(ENTRY));
        assertTrue(ConfigCacheReader.isRealtime());

        view.itemClick("tbmain", "tbnstart");
        view.itemClick("tbmain", "tbncollapse");
        assertTrue(view.<TreeEntryGrid>getControl(ENTRY).isCollapse());
        view.itemClick("tbmain", "tbnexpand");
        assertFalse(view.<TreeEntryGrid>getControl(ENTRY).isCollapse());
        cache(5, 0, 1);
        // Calls 4 and 5 show up after stop with no further tick, so the calls still in the cache
        // are read when tracing restarts or stops.
        view.itemClick("tbmain", "tbnstop");
        assertBar(view, true, false, false, true);
        assertFalse(ConfigCacheReader.isRealtime());
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L), column(view, "id"));

        // Clearing empties the entry.
        view.itemClick("tbmain", "tbnclear");
        assertEquals(0, model.getEntryRowCount(ENTRY));

        view.itemClick("tbmain", "tbnconfig");
        // The config form opens as the viewer's first child view, as a modal dialog, and receives
        // the realtime flag as the string "true".
        FormShowParameter config = view.getChildViews().get(0).getFormShowParameter();
        assertEquals("bos_entitytraceconfig", config.getFormId());
        assertEquals("true", config.getCustomParam("realtime"));
        assertEquals(ShowType.Modal, config.getOpenStyle().getShowType());

        view.itemClick("tbmain", "tbnstart");
        // Closing a viewer while it is running turns realtime off, just as stop does.
        view.close();
        assertFalse(ConfigCacheReader.isRealtime());
    }

    @Test
    void costOfAnEarlierPollReachesItsRowFromANewPluginInstance() throws Exception {
        FormView view = open("bos_entitytraceview");
        view.itemClick("tbmain", "tbnstart");
        cache(1, 0, 1);
        view.tick("progressbar");
        // This is a new span object with call 1's id, parent and level, so the cost reaches the
        // row through those values and not through the original object.
        TraceSpan span = new TraceSpan(1, 0, 1, "Op", "m1", "trace");
        Thread.sleep(3);
        span.finish();
        MessagePackage cost = new MessagePackage();
        cost.getCosts().add(new MessagePackage.Cost(span));
        MessageCacheWriter.put(cost);

        // the platform builds new plug-ins for a later request; they keep only the page cache
        EntityTraceViewPlugin plugin = new EntityTraceViewPlugin();
        plugin.setView(view);
        // The fresh plug-in holds none of the first instance's fields, so it must write the cost
        // to row 0 using only what the view keeps.
        plugin.onProgress(new ProgressEvent(view.getControl("progressbar")));
        assertTrue(span.getCost() > 0);
        assertEquals(List.of(span.getCost()), column(view, "cost"));
    }

    @Test
    void tracingStopsByItselfAtTenThousandRows() {
        FormView view = open("bos_entitytraceview");
        view.itemClick("tbmain", "tbnstart");
        // 30000 values make 10000 triples, each at level 1 with parent 0.
        long[] calls = new long[30000];
        for (int i = 0; i < calls.length; i += 3) {
            // i / 3 + 1 turns i = 0, 3, 6 into ids 1, 2, 3.
            calls[i] = i / 3 + 1;
            calls[i + 2] = 1;
        }
        cache(calls);
        view.tick("progressbar");
        // Exactly 10000 rows still leaves tracing running.
        assertBar(view, false, true, true, false);

        // The 10001st call makes tracing stop by itself without being added, so the row count
        // stays at 10000.
        cache(10001, 0, 1);
        view.tick("progressbar");
        assertBar(view, true, false, false, true);
        assertFalse(ConfigCacheReader.isRealtime());
        assertEquals(10000, view.getModel().getEntryRowCount(ENTRY));
    }

    /**
     * The viewer's rows: 1 > (2 > (3, 4), 5 > 6), 7.
     */
    private static FormView viewerWithTree() {
        FormView view = open("bos_entitytraceview");
        view.itemClick("tbmain", "tbnstart");
        // In order, the triples give: 1 and 7 as roots, 2 and 5 under 1, 3 and 4 under 2, and 6
        // under 5; the viewer row index is the id minus 1.
        cache(1, 0, 1, 2, 1, 2, 3, 2, 3, 4, 2, 3, 5, 1, 2, 6, 5, 3, 7, 0, 1);
        view.tick("progressbar");
        return view;
    }

    private static FormView focus(FormView viewer, int row) {
        viewer.selectRow(ENTRY, row);
        viewer.itemClick("tbmain", "tbnfocus");
        // The newest child view is the focus page that was just opened.
        return viewer.getChildViews().get(viewer.getChildViews().size() - 1);
    }

    @Test
    void focusPageShowsTheRowsAncestorsAndSubtree() {
        FormView viewer = viewerWithTree();
        // With no row selected, focus only shows a tip asking the user to select a row first.
        viewer.itemClick("tbmain", "tbnfocus");
        assertEquals(List.of("请先选择需聚焦的信息行。"), viewer.getTips());

        // Row 1 is call 2, so the page holds its ancestor 1, the call itself and its subtree 3 and
        // 4, numbered again with seq 1 to 4.
        FormView page = focus(viewer, 1);
        assertEquals(ShowType.MainNewTabPage, page.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(List.of(1L, 2L, 3L, 4L), column(page, "id"));
        assertEquals(List.of(1, 2, 3, 4), column(page, "seq"));
        assertEquals(List.of("Op.m1", "|---Op.m2", "|   |---Op.m3", "|   |---Op.m4"), column(page, "type"));

        page = focus(viewer, 5);
        assertEquals(List.of(1L, 5L, 6L), column(page, "id"));
        // Row 5 is call 6, so the page holds ancestors 1 and 5 and the call itself, and sourceseq
        // keeps each row's seq from the viewer.
        assertEquals(List.of(1, 5, 6), column(page, "sourceseq"));

        // refocus on the page's first row rebuilds it around that row of the viewer
        page.selectRow(ENTRY, 0);
        page.itemClick("tbmain", "tbnfocus");
        // Row 0 of that page is call 1, so the page now holds 1 with its whole subtree, ids 1 to
        // 6, but not root 7.
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L), column(page, "id"));
        assertEquals(6, page.getClientRows(ENTRY).size());
        page.itemClick("tbmain", "tbncollapse");
        assertTrue(page.<TreeEntryGrid>getControl(ENTRY).isCollapse());
    }

    @Test
    void focusStopsAtASiblingOfAnAncestorAndNeedsTheViewer() {
        FormView viewer = viewerWithTree();
        // Focusing call 3 leaves out its sibling 4, and focusing root 7 shows only that call.
        assertEquals(List.of(1L, 2L, 3L), column(focus(viewer, 2), "id"));
        assertEquals(List.of(7L), column(focus(viewer, 6), "id"));

        FormView other = open("bos_et_methodlistener");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_entitytracefocus");
        parameter.getCustomParams().put("selectrow", 0);
        other.showForm(parameter);
        // A focus form opened from a form other than the viewer gets no rows, even with selectrow
        // set.
        assertEquals(0, other.getChildViews().get(0).getModel().getEntryRowCount(ENTRY));
    }
}
