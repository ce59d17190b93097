// The host's part, played here in place of the platform: it opens the module's forms through the
// stand-in form engine in stubs/, and reports a traced request's calls to the module's listeners.
package host;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.trace.EntityTraceListener;
import kd.bos.dataentity.trace.TraceSpan;
import kd.bos.entity.trace.config.EntityTraceDbInitializer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;

public class TraceHost {

    /**
     * Runs one scripted session as user 1001: it starts the trace viewer, reports a nested save
     * call to the listeners, then reads the viewer's rows, its focus page and its config page, and
     * stops.
     */
    public static void main(String[] args) throws InterruptedException {
        RequestContext.set(new RequestContext(1001L, "session-1", "account-1", "tenant-1"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_entitytraceview");
        FormView viewer = FormView.show(parameter);
        // init() below runs only after this start click, so the listeners it builds see whatever
        // the click set up for user 1001.
        viewer.itemClick("tbmain", "tbnstart");

        // a traced request: saving a sales order that changes a quantity
        List<EntityTraceListener> listeners = new EntityTraceDbInitializer().init();
        // Span arguments begin with id, parent id and level: save is 1/0/1, the plugin call 2/1/2
        // and the field set inside it 3/2/3, so ends run innermost first.
        TraceSpan save = begin(listeners, new TraceSpan(1, 0, 1, "Operation", "save", "BillView.save", "sal_order", 1001L));
        TraceSpan plugin = begin(listeners, new TraceSpan(2, 1, 2, "FormService", "beforeSave", "SalOrderPlugin", "sal_order"));
        end(listeners, begin(listeners, new TraceSpan(3, 2, 3, "DynamicObject_Set", "set", "SalOrderPlugin.beforeSave", "qty", 1, 5)));
        end(listeners, plugin);
        // Passes primitive int arrays rather than Object arrays as tag values.
        end(listeners, begin(listeners, new TraceSpan(4, 1, 2, "DynamicObject_Set", "set", "BillView.save", "amount",
                new int[] {10}, new int[] {50})));
        end(listeners, save);
        // The tick comes after every span has ended, so all messages and costs are written before
        // it.
        viewer.tick("progressbar");
        print("viewer", viewer, "entryentity", "seq", "type", "message", "cost");

        // The focus page opens as child view 0, so the config page opened next is child view 1.
        viewer.selectRow("entryentity", 1);
        viewer.itemClick("tbmain", "tbnfocus");
        print("focus page", viewer.getChildViews().get(0), "entryentity", "seq", "sourceseq", "type", "message");

        viewer.itemClick("tbmain", "tbnconfig");
        print("config", viewer.getChildViews().get(1), "schemeentry", "schemeid", "schemename", "schemeenable");
        viewer.itemClick("tbmain", "tbnstop");
    }

    /**
     * Pauses 2 ms after the listeners see the span, so time passes before anything that follows,
     * including the span's own end.
     */
    private static TraceSpan begin(List<EntityTraceListener> listeners, TraceSpan span) throws InterruptedException {
        listeners.forEach(listener -> listener.begin(span));
        Thread.sleep(2);
        return span;
    }

    private static void end(List<EntityTraceListener> listeners, TraceSpan span) {
        // finish() must come first, because the listeners' end writes the span's cost.
        span.finish();
        listeners.forEach(listener -> listener.end(span));
    }

    private static void print(String title, FormView view, String entry, String... fields) {
        System.out.println("== " + title);
        for (DynamicObject row : view.getModel().getDataEntity(true).getDynamicObjectCollection(entry)) {
            StringBuilder line = new StringBuilder();
            for (String field : fields) {
                // Fields are joined with " | " and a null value prints as "null".
                line.append(line.length() == 0 ? "" : " | ").append(row.get(field));
            }
            System.out.println(line);
        }
    }
}
