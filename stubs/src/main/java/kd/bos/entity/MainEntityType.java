/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entity's header: its key column is fid. */
public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name, String table) {
        super(name, table, "fid", null, false);
    }
}
