package kd.isc.iscb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An external service reached through the integration cloud; each call's arguments are kept. */
public class EipService {
    public static final List<Object[]> CALLS = new ArrayList<>();

    /**
     * The task passes the service number first. The reply wraps the service result under "data",
     * which is returned as it stands.
     */
    public JSONObject execute(String number, Object[] params, String extra) {
        CALLS.add(new Object[]{number, params, extra});
        // the reply as it arrives: parsed JSON text
        return JSON.parseObject("{\"status\": true, \"data\": {\"status\": \"PASS\", \"message\": \"已同步\"}}");
    }
}
