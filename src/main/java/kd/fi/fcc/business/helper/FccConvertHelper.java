/*
 * Turns a service's outcome into a FccServiceResult, either from a plain map or from a JSON API
 * response. Both methods read only status and message fields, or the whole "data" object on JSON
 * success.
 */
package kd.fi.fcc.business.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.fi.fcc.business.dto.FccServiceResult;

/**
 * 结果的转换工具类
 */
public class FccConvertHelper {

    /**  根据Map转换为结果集
     * @param resultMap
     * @return
     */
    public  static FccServiceResult mapConvertToResult(Map<String, Object> resultMap) {
        FccServiceResult fccServiceResult = new FccServiceResult();
        // Values are cast to String, so a missing key gives null while a non-string value throws
        // ClassCastException.
        String status = (String) resultMap.get("status");
        String message = (String) resultMap.get("message");
        fccServiceResult.setStatus(status);
        fccServiceResult.setMessage(message);
        return fccServiceResult;
    }

    /**根据Json转换为结果集
     * @param apiResult
     * @return
     */
    public static FccServiceResult jsonConvertToResult(JSONObject  apiResult){
        FccServiceResult fccServiceResult = new FccServiceResult();
        // "status" must be a Boolean; if it is absent, unboxing the null throws
        // NullPointerException.
        if ((Boolean) apiResult.get("status")) {
            //返回成功结果
           fccServiceResult = apiResult.getObject("data", FccServiceResult.class);
        } else {
            // On failure the API's errorCode is stored as the result's status, alongside its
            // message.
            fccServiceResult.setStatus(apiResult.getString("errorCode"));
            fccServiceResult.setMessage(apiResult.getString("message"));
        }return fccServiceResult;
    }


}
