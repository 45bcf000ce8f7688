/*
 * Works out who receives an early-warning message. It gathers the ids of the warned records and
 * queries fcc_checkout_flow_detail for those ids, reading each task entry's executor id. It
 * returns those executor ids, and any exception is logged and turned into a null result.
 */
package kd.fi.fcc.business.message;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CustomReceiver implements IEarlyWarnCustomReceiver {
    private static final Log log = LogFactory.getLog(CustomReceiver.class);
    private static final String FLOW_DETAIL_ENTITY = "fcc_checkout_flow_detail";
    @Override
    public List<Long> getReceiverIds(EarlyWarnContext earlyWarnContext, DynamicObject[] dynamicObjects) {
        try {
            // A set drops duplicate record ids before they go into the in filter.
            Set<Long> ids = new HashSet<>(dynamicObjects.length);
            for(DynamicObject object : dynamicObjects){
                long id = object.getLong("id");
                ids.add(id);
            }
            QFilter qFilter = new QFilter("id", "in", ids);
            DynamicObjectCollection query = QueryServiceHelper.query(FLOW_DETAIL_ENTITY,"id,taskentry.executor.id",new QFilter[]{qFilter});
            // The list is not deduplicated, so an executor found on several returned rows appears
            // once per row.
            List<Long> receiverIds = query.stream().map(r -> (Long) r.get("taskentry.executor.id")).collect(Collectors.toList());
            log.info("CustomReceiver getReceiverIds ids={},receiverId={}",JSON.toJSONString(ids),JSON.toJSONString(receiverIds));
            return receiverIds;
        }catch (Exception e){
            log.info("CustomReceiver getReceiverIds e={}",e);
        }
        // This is reached only when the query or the mapping throws, and the caller then gets null
        // instead of a list.
        return null;
    }
}
