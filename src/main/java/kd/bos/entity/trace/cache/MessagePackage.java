/*
 * Carries one write to the realtime cache: a creation time taken when the package is built, plus
 * lists of call messages and costs. CacheTraceWriter fills exactly one of the two lists per
 * package, a Message when a call begins and a Cost when it ends, so a reader pairs them by span
 * id. Message and Cost copy the span's values when they are built, so later changes to the span do
 * not reach them.
 */
package kd.bos.entity.trace.cache;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.trace.TraceSpan;

/**
 * 消息包：一次写入的消息，以及之前消息的耗时.
 */
public class MessagePackage {

    private final long createTime = System.currentTimeMillis();
    /**
     * Capacity one, since each package written here gets a single item.
     */
    private final List<Message> messages = new ArrayList<>(1);
    private final List<Cost> costs = new ArrayList<>(1);

    public long getCreateTime() {
        return createTime;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<Cost> getCosts() {
        return costs;
    }

    /**
     * 一次调用的消息.
     */
    public static class Message {
        private final long id;
        private final long pid;
        private final long tm;
        /**
         * Taken when the call begins; the call's final cost arrives later as a Cost with the same
         * id.
         */
        private final long ct;
        private final int lv;
        private final String ty;
        private final String mt;
        private final String msg;
        private final String tc;

        /**
         * The call as it is now, with the message text rendered from its tags.
         */
        public Message(TraceSpan span, String msg) {
            this.id = span.getId();
            this.pid = span.getPid();
            this.tm = span.getStartTime();
            this.ct = span.getCost();
            this.lv = span.getLevel();
            this.ty = span.getType();
            this.mt = span.getMethod();
            this.msg = msg;
            this.tc = span.getTrace();
        }

        public long getId() {
            return id;
        }

        public long getPid() {
            return pid;
        }

        /**
         * Start time in milliseconds.
         */
        public long getTm() {
            return tm;
        }

        /**
         * Cost in milliseconds.
         */
        public long getCt() {
            return ct;
        }

        public int getLv() {
            return lv;
        }

        public String getTy() {
            return ty;
        }

        public String getMt() {
            return mt;
        }

        public String getMsg() {
            return msg;
        }

        public String getTc() {
            return tc;
        }
    }

    /**
     * 调用结束时的耗时，id为之前消息的id.
     */
    public static class Cost {
        private final long id;
        private final long ct;

        /**
         * Built by writeCost when a call ends, after finish(), so ct is the call's cost.
         */
        public Cost(TraceSpan span) {
            this.id = span.getId();
            this.ct = span.getCost();
        }

        public long getId() {
            return id;
        }

        public long getCt() {
            return ct;
        }
    }
}
