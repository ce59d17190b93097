/*
 * Tests EntityTraceDbInitializer.init end to end: it builds the listener list for the current user
 * and mode, and spans reported through that list reach the message cache in realtime, or only the
 * LogTraceWriter log otherwise. Each test sets the RequestContext and the user's realtime flag
 * before init; tearDown clears the context and the bos.entitytrace.enable property so neither
 * reaches the next test. The flag and cache maps are static and keyed by user, so the three tests
 * that read the cache use users 1, 2 and 3.
 */
package kd.bos.entity.trace.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.EntityTraceListener;
import kd.bos.dataentity.trace.TraceSpan;
import kd.bos.entity.trace.cache.ConfigCacheWriter;
import kd.bos.entity.trace.cache.MessageCacheReader;
import kd.bos.entity.trace.cache.MessagePackage;

class EntityTraceDbInitializerTest {

    /**
     * Held here, since java.util.logging keeps loggers only while they are used.
     */
    private static final Logger WRITER_LOG = Logger.getLogger("kd.bos.entity.trace.writer.LogTraceWriter");

    @AfterEach
    void tearDown() {
        RequestContext.set(null);
        System.clearProperty("bos.entitytrace.enable");
    }

    /**
     * Sets the user before the flag, because setRealtime stores the flag under the current
     * request's user.
     */
    private static List<EntityTraceListener> init(long userId, boolean realtime) {
        RequestContext.set(new RequestContext(userId, "session", "account", "tenant"));
        ConfigCacheWriter.setRealtime(realtime);
        return new EntityTraceDbInitializer().init();
    }

    /**
     * Same order as a real call: begin, then finish so a cost exists, then end.
     */
    private static void report(List<EntityTraceListener> listeners, TraceSpan span) {
        listeners.forEach(listener -> listener.begin(span));
        span.finish();
        listeners.forEach(listener -> listener.end(span));
    }

    @Test
    void realtimeTracedCallReachesTheMessageCacheWithItsCost() {
        List<EntityTraceListener> listeners = init(1, true);
        List<String> names = new ArrayList<>();
        listeners.forEach(listener -> names.add(listener.getClass().getSimpleName()));
        // The default listener comes last, after the three listeners for specific types.
        assertEquals(List.of("DynamicObjectSetListener", "KDErrorListener", "FormServiceListener", "DefaultTraceListener"), names);

        // Tags qty, 1 and 2 render as "[qty, 1, 2]"; id 5 and level 1 come from the first and
        // third arguments.
        TraceSpan span = new TraceSpan(5, 0, 1, "DynamicObject_Set", "set", "Bill.save", "qty", 1, 2);
        report(listeners, span);

        // one listener hears the call: a message package, then a cost package
        List<MessagePackage> packages = MessageCacheReader.getAndRemove();
        // One listener hears the span, and the cache writer puts a message and a cost in separate
        // packages.
        assertEquals(2, packages.size());
        MessagePackage.Message message = packages.get(0).getMessages().get(0);
        assertEquals("[qty, 1, 2]", message.getMsg());
        assertEquals("DynamicObject_Set.set Bill.save 1", message.getTy() + "." + message.getMt() + " " + message.getTc() + " " + message.getLv());
        MessagePackage.Cost cost = packages.get(1).getCosts().get(0);
        // Id 5 ties the cost to the message in the first package.
        assertEquals(5, cost.getId());
        assertEquals(span.getCost(), cost.getCt());
        // getAndRemove emptied the user's list, so a second read gets an empty list.
        assertTrue(MessageCacheReader.getAndRemove().isEmpty());
    }

    @Test
    void backgroundCallIsLoggedButNotCached() {
        List<String> logged = new ArrayList<>();
        // Captures what LogTraceWriter logs, so the test can count lines.
        WRITER_LOG.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        List<EntityTraceListener> listeners = init(2, false);
        // Background mode gives three listeners, where realtime for user 1 gave four.
        assertEquals(3, listeners.size());

        report(listeners, new TraceSpan(7, 0, 1, "Operation", "save", "Bill.save", "done"));

        // Two lines, one at begin and one for the cost, so exactly one of the three listeners
        // heard the Operation span.
        assertEquals(2, logged.size());
        assertTrue(logged.get(0).endsWith("Operation.save [done]"), logged.get(0));
        // Realtime is off, so the cache writer wrote nothing.
        assertTrue(MessageCacheReader.getAndRemove().isEmpty());
    }

    @Test
    void defaultListenerSkipsTheTypesOfDisabledSchemes() {
        List<EntityTraceListener> listeners = init(3, true);
        // CallStock's listener is disabled but claims its type all the same, so nobody hears it;
        // FormService is heard by its own listener alone, and the rest by the default listener
        report(listeners, new TraceSpan(1, 0, 1, "CallStock", "run", "", "a"));
        report(listeners, new TraceSpan(2, 0, 1, "FormService", "run", "", "b"));
        report(listeners, new TraceSpan(3, 0, 1, "Operation", "run", "", "c"));

        List<String> messages = new ArrayList<>();
        MessageCacheReader.getAndRemove().forEach(p -> p.getMessages().forEach(m -> messages.add(m.getMsg())));
        // Cost packages carry no messages, so only the two message texts are collected.
        assertEquals(List.of("[b]", "[c]"), messages);
    }

    @Test
    void initReturnsNothingWhenDisabledOrLoggedOut() {
        // Three ways to be logged out: no context, a blank tenant and a negative user id.
        List<RequestContext> loggedOut = new ArrayList<>();
        loggedOut.add(null);
        loggedOut.add(new RequestContext(1, "session", "account", " "));
        loggedOut.add(new RequestContext(-1, "session", "account", "tenant"));
        for (RequestContext context : loggedOut) {
            RequestContext.set(context);
            EntityTraceDbInitializer initializer = new EntityTraceDbInitializer();
            assertTrue(initializer.init().isEmpty());
            // The config holds no scheme params either, not just the listener list.
            assertTrue(initializer.getConfig().getParams().isEmpty());
        }

        // Even with user 1 and realtime on, this property set to TRUE is expected to make init
        // return no listeners.
        System.setProperty("bos.entitytrace.enable", "TRUE");
        assertTrue(init(1, true).isEmpty());
    }
}
