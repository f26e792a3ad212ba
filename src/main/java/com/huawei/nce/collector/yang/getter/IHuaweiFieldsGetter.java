/*
 * Contract for flattening a decoded message into timestamped string maps, chosen by sensor path.
 */
package com.huawei.nce.collector.yang.getter;

import com.google.protobuf.Message;

import java.util.List;
import java.util.Map;

public interface IHuaweiFieldsGetter {


    public List<Map<String, String>> parse(Message message, String sensorPath, String timestampKey, String timestampValue);



}
