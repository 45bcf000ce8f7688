/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public interface IEarlyWarnDataSource {
    List<QFilter> buildFilter(String dataSource, FilterCondition filterCondition, EarlyWarnContext context);

    DynamicObjectCollection getData(String dataSource, List<QFilter> filters, EarlyWarnContext context);

    List<Map<String, Object>> getCommonFilterColumns(String dataSource);

    TreeNode getSingleMessageFieldTree(String dataSource);

    TreeNode getMergeMessageFieldTree(String dataSource);
}
