/*
 * Reads checkout data through BusinessDataServiceHelper. It finds the view a checkout plan uses,
 * then the leaf organisations of that view's organisation tree.
 */
package kd.fi.fcc.common.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CheckOutViewUtil {

    /**
     * 结账计划的结账视图
     */
    public static long getView(Long planId) {
        // Loads the full plan record and returns the id behind its view reference, read via the
        // "_id" key form that FCCField.id_ builds.
        DynamicObject plan = BusinessDataServiceHelper.loadSingle(planId, "fcc_checkout_plan");
        return plan.getLong("view_id");
    }

    /**
     * 结账视图组织树的末级组织
     */
    public static List<Long> getAllLeaveOrgs(long viewId) {
        DynamicObject view = BusinessDataServiceHelper.loadSingle(viewId, "fcc_checkout_view");
        // The first pass collects every parent id so the second keeps only orgs no row names as
        // parent: rows (1, parent 0), (2, parent 1), (3, parent 1) give parents {0, 1} and leaves
        // [2, 3]; an org listed twice appears twice.
        Set<Long> parentIds = new HashSet<>();
        for (DynamicObject row : view.getDynamicObjectCollection("entryentity")) {
            parentIds.add(row.getLong("parent_id"));
        }
        List<Long> leaveOrgs = new ArrayList<>();
        for (DynamicObject row : view.getDynamicObjectCollection("entryentity")) {
            long orgId = row.getLong("org_id");
            if (!parentIds.contains(orgId)) {
                leaveOrgs.add(orgId);
            }
        }
        return leaveOrgs;
    }
}
