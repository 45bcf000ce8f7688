package kd.isc.iscb;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.fi.fcc.business.dto.FccServiceResult;

/** An external service reached through the integration cloud; each call's arguments are kept. */
public class EipService {
    public static final List<Object[]> CALLS = new ArrayList<>();

    public JSONObject execute(String number, Object[] params, String extra) {
        CALLS.add(new Object[]{number, params, extra});
        FccServiceResult data = new FccServiceResult();
        data.setStatus("PASS");
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("data", data);
        return result;
    }
}
