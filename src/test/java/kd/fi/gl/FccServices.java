package kd.fi.gl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Services of another app, as the tests' close tasks name them; each call is kept. */
public class FccServices {
    /**
     * A static list, so calls from any instance are kept in order. The tests clear it in setup.
     */
    public static final List<Map<String, Object>> CALLS = new ArrayList<>();

    public static class Pass {
        public Map<String, Object> check(Map<String, Object> params) {
            CALLS.add(params);
            // Replies carry only status and message, the keys the result conversion reads.
            return Map.of("status", "PASS", "message", "ok");
        }
    }

    public static class Fail {
        public Map<String, Object> check(Map<String, Object> params) {
            CALLS.add(params);
            return Map.of("status", "ERROR", "message", "凭证未审核");
        }
    }
}
