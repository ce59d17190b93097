// Plain stand-in for the platform class kd.bos.context.RequestContext: the current request's user
// and session, kept per thread. The host sets it with set().
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final long currUserId;
    private final String globalSessionId;
    private final String accountId;
    private final String tenantId;

    public RequestContext(long currUserId, String globalSessionId, String accountId, String tenantId) {
        this.currUserId = currUserId;
        this.globalSessionId = globalSessionId;
        this.accountId = accountId;
        this.tenantId = tenantId;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    /**
     * Makes the context current for this thread; null removes it.
     */
    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }
}
