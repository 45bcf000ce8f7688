/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;

/**
 * Entity metadata, read from every metadata/*.json on the class path (keys starting with _ are notes):
 * {"entity": {"table": "...", "fields": {"name": "type"}, "entries": {"entry": {"table": "...", "fields": {...}}}}}.
 * A field x is column fx; entry rows have fentryid, fid (owner) and seq (fseq); the rows of a
 * field "mulref:ENTITY" are in table OWNERTABLE_FIELD with fpkid, fid (owner) and fbasedataid.
 */
public class EntityMetadataCache {
    private static Map<String, MainEntityType> types;

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = getAll().get(name);
        if (type == null) {
            throw new KDBizException("entity not declared in metadata: " + name);
        }
        return type;
    }

    public static synchronized Map<String, MainEntityType> getAll() {
        if (types == null) {
            Map<String, MainEntityType> read = new LinkedHashMap<>();
            try {
                Enumeration<URL> dirs = EntityMetadataCache.class.getClassLoader().getResources("metadata");
                for (URL dir : Collections.list(dirs)) {
                    File[] files = new File(dir.toURI()).listFiles((d, n) -> n.endsWith(".json"));
                    Arrays.sort(files);
                    for (File file : files) {
                        JSONObject entities = JSON.parseObject(Files.readString(file.toPath(), StandardCharsets.UTF_8), Feature.OrderedField);
                        for (String entity : entities.keySet()) {
                            if (entity.startsWith("_")) {
                                continue;
                            }
                            JSONObject spec = entities.getJSONObject(entity);
                            read.put(entity, fill(new MainEntityType(entity, spec.getString("table")), spec));
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new KDBizException("cannot read entity metadata: " + e);
            }
            types = read;
        }
        return types;
    }

    private static <T extends DynamicObjectType> T fill(T type, JSONObject spec) {
        JSONObject fields = spec.getJSONObject("fields");
        for (String field : fields == null ? Collections.<String>emptySet() : fields.keySet()) {
            String fieldType = fields.getString(field);
            if (fieldType.startsWith("mulref:")) {
                DynamicObjectType rows = new DynamicObjectType(field, type.getTable() + "_" + field, "fpkid", "fid", true);
                rows.addField("fbasedataid", "ref:" + fieldType.substring("mulref:".length()), "fbasedataid");
                type.addChild(field, rows);
            } else {
                type.addField(field, fieldType, "f" + field);
            }
        }
        JSONObject entries = spec.getJSONObject("entries");
        for (String entry : entries == null ? Collections.<String>emptySet() : entries.keySet()) {
            JSONObject entrySpec = entries.getJSONObject(entry);
            DynamicObjectType rows = new DynamicObjectType(entry, entrySpec.getString("table"), "fentryid", "fid", false);
            rows.addField("seq", "int", "fseq");
            type.addChild(entry, fill(rows, entrySpec));
        }
        return type;
    }
}
