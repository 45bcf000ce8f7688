/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.schedule.form;

import kd.bos.form.CloseCallBack;

/** What the job form knows of the job it started. */
public class JobFormInfo {
    private final JobInfo jobInfo;
    private final String caption;
    private final CloseCallBack closeCallBack;

    public JobFormInfo(JobInfo jobInfo, String caption, CloseCallBack closeCallBack) {
        this.jobInfo = jobInfo;
        this.caption = caption;
        this.closeCallBack = closeCallBack;
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    public String getCaption() {
        return caption;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }
}
