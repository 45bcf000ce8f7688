package kd.fi.fcc.common.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class HasCycleUtils {

    /**
     * 深度优先遍历，前置节点先于当前节点加入排序结果
     *
     * @param id      当前节点
     * @param visited 已访问节点
     * @param graph   节点 -> 前置节点
     * @param sorted  排序结果
     */
    public static void dfs(Long id, Set<Long> visited, Map<Long, List<Long>> graph, List<Long> sorted) {
        visited.add(id);
        List<Long> preIds = graph.get(id);
        if (preIds != null) {
            for (Long preId : preIds) {
                if (!visited.contains(preId)) {
                    dfs(preId, visited, graph, sorted);
                }
            }
        }
        sorted.add(id);
    }
}
