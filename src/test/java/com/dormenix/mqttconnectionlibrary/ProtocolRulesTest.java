/*
 * Checks the protocol layer of the MQTT library on its own. It covers how a Packet turns into JSON
 * and how PacketUtils numbers and types the heads it builds. It also covers how ResponseUtils
 * reads nested fields out of a response body and returns null when they are missing, and how
 * JsonAnalysis sorts an incoming message. The only state the tests share is the IotDeque
 * singleton, so the last test puts its request id there itself before parsing.
 */
package com.dormenix.mqttconnectionlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormenix.mqttconnectionlibrary.analysis.JsonAnalysis;
import com.dormenix.mqttconnectionlibrary.async.IotDeque;
import com.dormenix.mqttconnectionlibrary.protocol.Packet;
import com.dormenix.mqttconnectionlibrary.protocol.PacketUtils;
import com.dormenix.mqttconnectionlibrary.utils.ResponseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    @Test
    public void packetWritesHeadBeforeBody() {
        // The body is set before the head, so a head-first result shows that Packet itself fixes
        // the order of the JSON, not the order of the setter calls.
        Packet<String> packet = new Packet<>();
        packet.setBody("b");
        packet.setHead(new Packet.Head(7, 3, 1, Packet.Head.VERSION));
        String json = packet.toString();
        assertTrue(json, json.startsWith("{\"head\":{"));
        assertTrue(json, json.endsWith(",\"body\":\"b\"}"));
        assertTrue(json, json.contains("\"id\":7") && json.contains("\"code\":3") && json.contains("\"version\":1"));
    }

    @Test
    public void packetUtilsNumbersHeadsInTurn() {
        PacketUtils utils = new PacketUtils();
        // Both heads come from one PacketUtils instance, so the ids follow on whichever builder is
        // used: if the notify head gets 4, the request head gets 5.
        Packet.Head first = utils.buildNotifytHead(4);
        Packet.Head second = utils.buildNewRequestHead(5);
        assertTrue(first.getId() >= 0);
        assertEquals(first.getId() + 1, second.getId());
        assertEquals(Packet.Head.Type.NOTIFY, first.getType());
        assertEquals(0, first.getVersion());
        assertEquals(Packet.Head.Type.REQUEST, second.getType());
        assertEquals(1, second.getVersion());
        Packet.Head response = utils.buildResponseHead(6);
        // The response head is expected to carry id 0 rather than the next number in the sequence.
        assertEquals(0, response.getId());
        assertTrue(Packet.Head.Type.isResponse(response.getType()));
        assertFalse(Packet.Head.Type.isResponse(Packet.Head.Type.REQUEST));
    }

    @Test
    public void responseUtilsReadsNestedFieldsOrNull() {
        // resCode, resData and resMsg sit under data. resData comes back as its raw JSON text and
        // resMsg as its first array element.
        String body = "{\"data\":{\"resCode\":1,\"resData\":{\"requestId\":\"r9\"},\"resMsg\":[{\"msgCode\":\"0000\"}]}}";
        assertEquals("r9", ResponseUtils.getRequestId(body));
        assertEquals("{\"requestId\":\"r9\"}", ResponseUtils.getResData(body));
        assertEquals("0000", ResponseUtils.getResMsg(body).getString("msgCode"));
        assertTrue(ResponseUtils.responseResult(body));
        // A top-level resCode of 0 reads as false. The unquoted {resCode:1} on the last line reads
        // as true, so key quotes are not required.
        assertFalse(ResponseUtils.responseResult("{\"resCode\": 0, \"x\":1}"));
        // Each missing level (no requestId, empty input, no data, an empty resMsg array) gives
        // null rather than an exception.
        assertNull(ResponseUtils.getRequestId("{\"data\":{}}"));
        assertNull(ResponseUtils.getRequestId(""));
        assertNull(ResponseUtils.getResMsg("{\"other\":1}"));
        assertNull(ResponseUtils.getResMsg("{\"data\":{\"resMsg\":[]}}"));
        assertNull(ResponseUtils.getResMsgStr("{\"data\":{\"resMsg\":[]}}"));
        assertFalse(ResponseUtils.responseResult("{\"data\":{}}"));
        assertTrue(ResponseUtils.responseResult("{resCode:1}"));
    }

    @Test
    public void jsonAnalysisSortsMessagesAndReleasesPendingIds() {
        // The id is queued first so the check below can show that parsing a sendResponse body
        // removes it; without this step containRequstId would be false anyway.
        IotDeque.getInstance().addQueue("r1");
        String response = "{\"head\":{\"code\":999},\"body\":{\"type\":\"sendResponse\",\"data\":{\"resData\":{\"requestId\":\"r1\",\"name\":\"x\"}}}}";
        assertEquals(JsonAnalysis.SEND_RESPONSE_MESSAGE, JsonAnalysis.parseRequestId(response));
        assertFalse(IotDeque.getInstance().containRequstId("r1"));
        // A body type other than sendResponse falls into COMMON_MESSAGE.
        assertEquals(JsonAnalysis.COMMON_MESSAGE, JsonAnalysis.parseRequestId("{\"head\":{},\"body\":{\"type\":\"syncData\"}}"));
        assertEquals("x", JsonAnalysis.jsonParse(response, MqttConnectionTest.Answer.class).name);
        // A head with no id gives the string "null", not a null reference.
        assertEquals("null", JsonAnalysis.parseHeadRequestId("{}"));
        assertEquals("12", JsonAnalysis.parseHeadRequestId("{\"id\":12}"));
    }
}
