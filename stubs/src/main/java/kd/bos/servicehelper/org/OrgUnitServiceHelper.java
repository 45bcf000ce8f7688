/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {
    /** The platform's root org. */
    public static long getRootOrgId() {
        return 100000L;
    }
}
