/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.url;

/** The domain URL comes from the system property fcc.domain.url. */
public class UrlService {
    /**
     * tenantCode is ignored here, so every tenant gets one URL, unlike the platform.
     */
    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        return System.getProperty("fcc.domain.url", "http://localhost:8000/ierp/");
    }
}
