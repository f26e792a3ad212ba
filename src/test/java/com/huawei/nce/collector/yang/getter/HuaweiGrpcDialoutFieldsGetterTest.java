/*
 * Checks how the dial-out fields getter turns one serviceArgs message into rows: the keys and
 * values it produces, how the path is matched, and how the timestamp column interacts with a field
 * of the same name.
 */
package com.huawei.nce.collector.yang.getter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;

import huawei_dialout.HuaweiGrpcDialout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HuaweiGrpcDialoutFieldsGetterTest {

    private final IHuaweiFieldsGetter getter = new HuaweiGrpcDialoutFieldsGetter();

    /**
     * Both tests share this fixed message: request id 42, four raw data bytes and errors set to
     * "none".
     */
    private final HuaweiGrpcDialout.serviceArgs args = HuaweiGrpcDialout.serviceArgs.newBuilder()
            .setReqId(42)
            .setData(ByteString.copyFrom(new byte[] {1, 2, 3, 4}))
            .setErrors("none")
            .build();

    @Test
    public void parseGivesOneRowOfTheFieldsAndTheTimestamp() {
        List<Map<String, String>> rows = getter.parse(args, "huawei-grpc-dialout:serviceArgs", "timestamp", "1700000000000");

        Map<String, String> expected = new HashMap<>();
        expected.put("ReqId", "42");
        // The bytes field comes back as this text form of the bytes {1, 2, 3, 4}, not as raw
        // bytes.
        expected.put("data", "AQIDBA==");
        expected.put("errors", "none");
        expected.put("timestamp", "1700000000000");
        assertEquals(1, rows.size());
        assertEquals(expected, rows.get(0));
    }

    @Test
    public void pathIsFoldedAndMatchedAsSubstringAndTimestampKeyWins() {
        // A leading prefix, different letter case and swapped or added separators still match, so
        // one row comes back.
        List<Map<String, String>> folded = getter.parse(args, "dev1/Huawei_GRPC-Dialout:Service_Args", "ts", "1");
        assertEquals(1, folded.size());
        assertEquals("42", folded.get(0).get("ReqId"));

        // A path for another module matches nothing and yields an empty list rather than an empty
        // row.
        assertTrue(getter.parse(args, "huawei-ifm:ifm/interfaces", "ts", "1").isEmpty());

        // With errors as the timestamp key, the timestamp value "1" replaces the field's "none",
        // so the row keeps three entries instead of four.
        Map<String, String> row = getter.parse(args, "huawei-grpc-dialout:serviceArgs", "errors", "1").get(0);
        assertEquals("1", row.get("errors"));
        assertEquals(3, row.size());
    }
}
