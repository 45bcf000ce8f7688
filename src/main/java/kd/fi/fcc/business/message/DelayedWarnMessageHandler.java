/*
 * Builds the per-record early-warning message for delayed checkout tasks as a link to the
 * fcc_workbench_person form. The base URL is the tenant's domain context URL, resolved once in the
 * constructor from the current RequestContext. The link carries the record id. Depending on the
 * plan's checkout method, it also carries either the plan month or a clamped day-end date, plus a
 * checkmethod flag. Merged messages are not built.
 */
package kd.fi.fcc.business.message;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.fi.fcc.common.enums.CheckoutCycleEnum;

public class DelayedWarnMessageHandler implements IEarlyWarnMessageHandler {
    private final Log logger;
    private String clientPath;
    private String formId;
    private String mobFormId;

    public DelayedWarnMessageHandler() {
        this.logger = LogFactory.getLog(DelayedWarnMessageHandler.class);
        this.formId = "";
        this.mobFormId = "";
        // RequestContext.get() is read here, so the handler must be created while a request
        // context with a tenant code is active.
        RequestContext ctx = RequestContext.get();
        this.clientPath = UrlService.getDomainContextUrlByTenantCode(ctx.getTenantCode());
    }

    public EarlyWarnMessageInfo singleMessageBuilder(DynamicObject data, EarlyWarnContext context) {
        // 通知消息单页面
        this.formId = "fcc_workbench_person";
        // Without a base URL or a data record no link can be formed, so null is returned instead
        // of a message.
        if (StringUtils.isNotEmpty(this.clientPath) && StringUtils.isNotEmpty(this.formId) && data != null) {
            EarlyWarnMessageInfo messageInfo = new EarlyWarnMessageInfo();
            String pkId = data.get("id").toString();
            StringBuilder contentUrl = new StringBuilder(this.clientPath);
            contentUrl = contentUrl.append("?formId=").append(this.formId).append("&pkId=").append(pkId);
            if (StringUtils.isNotEmpty(this.mobFormId)) {
                // 通知消息单页面-移动端
                StringBuilder mobContentUrl = new StringBuilder(this.clientPath);
                // The mobile link needs a separator before mobile.html, so a slash is added only
                // when clientPath does not already end with one.
                if (!this.clientPath.endsWith("/")) {
                    mobContentUrl = mobContentUrl.append("/");
                }

                mobContentUrl = mobContentUrl.append("mobile.html?form=").append(this.mobFormId).append("&pkId=").append(pkId);
                messageInfo.setMobContentUrl(mobContentUrl.toString());
            }

            DynamicObject dataEntity = data.getDynamicObject("plan");
            String method = dataEntity.getString("method");

            // A plan whose method matches neither month-end nor day-end gets a link carrying only
            // formId and pkId.
            if (CheckoutCycleEnum.MONTH_END.getValue().equals(method)) {
                String checkmethod = "month_check";
                Date month = dataEntity.getDate("month");
                String monthString = DateUtils.formatString(month,"yyyy-MM-dd HH:mm:ss");
                contentUrl.append("&month=").append(monthString);
                contentUrl.append("&checkmethod=").append(checkmethod);
            } else if (CheckoutCycleEnum.DAY_END.getValue().equals(method)) {
                String checkmethod = "day_check";
                Date startdate = dataEntity.getDate("startdate");
                Date enddate = dataEntity.getDate("enddate");
                // Day-end plans have a date window, and the link points at the current time
                // clamped into that window.
                Date date = this.getLatestDate(startdate,enddate);
                String dateString = DateUtils.formatString(date,"yyyy-MM-dd HH:mm:ss");
                contentUrl.append("&date=").append(dateString);
                contentUrl.append("&checkmethod=").append(checkmethod);
            }

            messageInfo.setContentUrl(contentUrl.toString());
            return messageInfo;
        } else {
            return null;
        }
    }

    /**
     * Clamps the current time into the range from startdate to enddate. A window that has not
     * started yet yields startdate and one that has already ended yields enddate. If either bound
     * is null, or now lies inside the window, the current time is returned.
     */
    private Date getLatestDate(Date startdate,Date enddate){
        Date now = new Date();
        if(startdate==null || enddate==null){
            return now;
        }
        if(now.before(startdate)){
            return startdate;
        }
        if(now.after(enddate)){
            return enddate;
        }
        return now;
    }

    public EarlyWarnMessageInfo mergeMessageBuilder(EarlyWarnContext context) {
        return null;
    }

}
