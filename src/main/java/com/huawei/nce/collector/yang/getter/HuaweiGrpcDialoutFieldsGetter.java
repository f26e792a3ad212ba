/*
 * Turns one protobuf message into rows of field-name to string-value maps, plus a timestamp entry.
 * When the sensor path names the serviceArgs kind, it yields one row built from the message's
 * fields; for any other path it yields an empty list.
 */
package com.huawei.nce.collector.yang.getter;

import com.google.common.io.BaseEncoding;
import com.google.protobuf.Message;

import huawei_dialout.HuaweiGrpcDialout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HuaweiGrpcDialoutFieldsGetter implements IHuaweiFieldsGetter {


    /**
     * Delegates so the same parsing is usable without an instance.
     */
    @Override
    public List<Map<String, String>> parse(Message message, String sensorPath, String timestampKey, String timestampValue) {
        return staticParse(message, sensorPath, timestampKey, timestampValue);
    }

    public static List<Map<String, String>> staticParse(Message message, String sensorPath, String timestampKey, String timestampValue) {
        // Removes '-' and '_' and lowercases, so "Service_Args" and "service-args" both become
        // "serviceargs" before the match.
        String sensorPathLowerCase = sensorPath.replaceAll("[-_]", "").toLowerCase(Locale.ENGLISH);
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();

        if (sensorPathLowerCase.contains("huaweigrpcdialout:serviceargs")) {
            // The caller must pass a serviceArgs message for such a path, or the cast throws
            // ClassCastException.
            HuaweiGrpcDialout.serviceArgs serviceArgs =(HuaweiGrpcDialout.serviceArgs) message;

            writeToMap(map, serviceArgs);

            // Put after the fields, so a timestampKey equal to a field name, such as "data",
            // replaces that field's value.
            map.put(timestampKey, timestampValue);
            list.add(map);
        }


        return list;
    }

    /**
     * ReqId is written in decimal, data bytes as standard padded base64, and errors unchanged.
     */
    private static void writeToMap(Map<String, String> map, HuaweiGrpcDialout.serviceArgs serviceArgs) {
        map.put("ReqId", String.valueOf(serviceArgs.getReqId()));
        map.put("data", BaseEncoding.base64().encode(serviceArgs.getData().toByteArray()));
        map.put("errors", serviceArgs.getErrors());
    }



}
