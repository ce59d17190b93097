// Plain stand-in for the platform's record of one traced call: made by the host when the call
// starts, finished when it ends.
package kd.bos.dataentity.trace;

public class TraceSpan {

    private final long id;
    private final long pid;
    private final int level;
    private final long startTime = System.currentTimeMillis();
    private final String type;
    private final String method;
    private final String trace;
    private final Object[] tags;
    private long cost;

    /**
     * @param pid   the id of the enclosing call, 0 for a root call
     * @param level the nesting level, 1 for a root call
     * @param tags  the values the call reports
     */
    public TraceSpan(long id, long pid, int level, String type, String method, String trace, Object... tags) {
        this.id = id;
        this.pid = pid;
        this.level = level;
        this.type = type;
        this.method = method;
        this.trace = trace;
        this.tags = tags;
    }

    /**
     * Records the cost in milliseconds since the call started.
     */
    public void finish() {
        cost = System.currentTimeMillis() - startTime;
    }

    public long getId() {
        return id;
    }

    public long getPid() {
        return pid;
    }

    public int getLevel() {
        return level;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    public String getTrace() {
        return trace;
    }

    public Object[] getTags() {
        return tags;
    }

    public long getCost() {
        return cost;
    }
}
