/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.metadata.treebuilder;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

/** The tree of an entity's properties: header fields, then each entry's fields. */
public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = new TreeNode(type.getName());
        type.getFieldTypes().keySet().forEach(field -> root.getChildren().add(new TreeNode(field)));
        for (Map.Entry<String, DynamicObjectType> entry : type.getChildren().entrySet()) {
            if (entry.getValue().isMulBasedata()) {
                continue;
            }
            TreeNode entryNode = new TreeNode(entry.getKey());
            String prefix = option.isIncludeEntryEntityAsKeyPrefix() ? entry.getKey() + "." : "";
            entry.getValue().getFieldTypes().keySet().forEach(field -> entryNode.getChildren().add(new TreeNode(prefix + field)));
            root.getChildren().add(entryNode);
        }
        return root;
    }
}
