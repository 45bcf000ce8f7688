/*
 * Checks the conversions into FccServiceResult. One source is a service's status/message map. The
 * other is an integration reply, where the boolean status chooses between taking data as it is and
 * building a result from errorCode and message. The test also checks that the DTOs' toString
 * yields JSON that fastjson parses back, and that NoticeMessageTemplate neither intervenes nor
 * replaces the content.
 */
package kd.fi.fcc.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.fi.fcc.business.dto.FccServiceCallBackParam;
import kd.fi.fcc.business.dto.FccServiceContext;
import kd.fi.fcc.business.dto.FccServiceResult;
import kd.fi.fcc.business.message.NoticeMessageTemplate;

import org.junit.jupiter.api.Test;

class FccConvertHelperTest {

    @Test
    void convertsAServiceMapAndBothKindsOfIntegrationReply() {
        FccServiceResult fromMap = FccConvertHelper.mapConvertToResult(Map.of("status", "WARN", "message", "余额为负"));
        assertEquals("WARN", fromMap.getStatus());
        assertEquals("余额为负", fromMap.getMessage());

        JSONObject passed = new JSONObject();
        passed.put("status", true);
        passed.put("data", fromMap);
        // On a true status the very object stored under data is expected back, not a copy, hence
        // assertSame.
        assertSame(fromMap, FccConvertHelper.jsonConvertToResult(passed));

        JSONObject failed = new JSONObject();
        failed.put("status", false);
        // On a false status the errorCode, not the boolean flag, becomes the result's status.
        failed.put("errorCode", "ERROR");
        failed.put("message", "集成失败");
        FccServiceResult fromFailure = FccConvertHelper.jsonConvertToResult(failed);
        assertEquals("ERROR", fromFailure.getStatus());
        assertEquals("集成失败", fromFailure.getMessage());
    }

    @Test
    void dtosPrintThemselvesAsJson() {
        FccServiceContext context = new FccServiceContext();
        context.setNonce("nonce-1");
        context.setServicesId(201L);
        FccServiceCallBackParam param = new FccServiceCallBackParam();
        param.setFccServiceContext(context);
        param.setFccServiceResult(FccConvertHelper.mapConvertToResult(Map.of("status", "PASS")));

        // Parsing toString back shows that nested DTOs print as JSON objects under their property
        // names.
        JSONObject json = JSON.parseObject(param.toString());

        assertEquals("nonce-1", json.getJSONObject("fccServiceContext").getString("nonce"));
        // getLongValue reads the number as a long, so it compares equal to 201L.
        assertEquals(201L, json.getJSONObject("fccServiceContext").getLongValue("servicesId"));
        assertEquals("PASS", json.getJSONObject("fccServiceResult").getString("status"));
    }

    @Test
    void messageListenerInterveneInNothingAndKeepsTheContent() {
        Map<String, Object> content = new HashMap<>(Map.of("title", "逾期"));
        NoticeMessageTemplate listener = new NoticeMessageTemplate();

        assertFalse(listener.calculateInterveneMessage(content));
        assertSame(content, listener.calculateMessageContent(content));
    }
}
