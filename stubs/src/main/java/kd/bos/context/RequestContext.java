/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.context;

/** The request's context: the tenant comes from the system property fcc.tenant. */
public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    /**
     * One shared context for every thread, unlike the platform's, which is bound to each request.
     */
    public static RequestContext get() {
        return CONTEXT;
    }

    public String getTenantCode() {
        return System.getProperty("fcc.tenant", "localhost");
    }
}
