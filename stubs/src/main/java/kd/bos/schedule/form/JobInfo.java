/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.schedule.form;

public class JobInfo {
    private final String appId;

    public JobInfo(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
