/*
 * Keeps a time series of device samples per type, as string lists in a concurrent map: collect
 * appends to them and the get methods summarise them. Callers call collect periodically for each
 * type and then read the results. The byte and battery getters report the rise from an early
 * sample to the latest one, while getCpu and getMemory report maximum, minimum and truncated mean.
 * CPU samples copy the static value that CpuUseDataThread refreshes, so that loop must be running
 * for numeric CPU data to appear. clearData empties every series.
 */
package com.belratix.mandroid.thread.env;

import android.content.Context;

import com.belratix.mandroid.pojo.MaxMinAvg;
import com.belratix.mandroid.tools.AndroidUtils;
import com.belratix.mandroid.tools.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 手机数据收集器
 */
public class PhoneEnvCollector {

    // 设备的环境数据
    Map<String, List<String>> envDataMap = new ConcurrentHashMap<String, List<String>>();

    // Context
    private Context ctx = null;

    public PhoneEnvCollector(Context ctx) {
        try {
            this.ctx = ctx;
        } catch (Throwable e) {
            TLog.log(e.toString());
        }
    }

    /**
     * 收集环境数据，适合周期性的调用
     *
     * @param type，收集类型，支持 "BYTE_UP"、"BYTE_DOWN"、"CPU"、"MEMORY"、"BATTERY"
     */
    public boolean collect(String type) {
        try {
            boolean needRePut = false;

            List<String> dataset = null;

            // Folds the MAX/MIN variants into one series, so "CPU_MAX" and "CPU_MIN" calls append
            // to the same "CPU" list.
            if (type.equals("CPU") || type.equals("CPU_MAX")
                    || type.equals("CPU_MIN")) {
                type = "CPU";
            }

            if (type.equals("MEMORY") || type.equals("MEMORY_MAX")
                    || type.equals("MEMORY_MIN")) {
                type = "MEMORY";
            }

            // An existing list is changed in place and needs no put; only a new or replaced list
            // must be stored.
            if (envDataMap.containsKey(type)) {
                dataset = envDataMap.get(type);
            } else {
                needRePut = true;
                dataset = new ArrayList<String>();
            }

            String s = "";
            if (type.equals("BYTE_UP")) {
                s = collectByteUp();
                dataset.add(s);

            } else if (type.equals("BYTE_DOWN")) {
                s = collectByteDown();
                dataset.add(s);

            } else if (type.equals("CPU")) {
                s = collectCpu();
                dataset.add(s);

            } else if (type.equals("MEMORY")) {
                s = collectMemory();
                dataset.add(s);
            } else if (type.equals("BATTERY")) {
                s = collectBattery();
                dataset.add(s);
            } else {
                // An unsupported type still returns true and leaves an empty list stored under
                // that name.
                TLog.log("NOT SUPPORT YET");
            }

            // 确保不超过100个数据，防止数据量过大
            // 超过时每隔一个保留一个

            if (dataset.size() > 100) {
                // Keeps even indices. Samples arrive one at a time, so this runs at 101 entries
                // and keeps indices 0, 2, ... 100, which is 51 entries that include both the first
                // and the latest sample. The getters that take a difference therefore still span
                // the whole window.
                List<String> tmpd = new ArrayList<String>();

                for (int i = 0; i < dataset.size(); i++) {
                    if (i % 2 == 0) {
                        tmpd.add(dataset.get(i));
                    }
                }

                dataset = tmpd;
                needRePut = true;
            }

            if (needRePut) {
                envDataMap.put(type, dataset);
            }

            return true;
        } catch (Throwable e) {
            TLog.log(e.toString());
        }

        return false;
    }


    /**
     * 获取 上行流量 数据
     */
    public String getByteUp() {
        String re = "";

        // Treats the samples as running totals: the result is last minus first. For example, first
        // "1000" and last "4500" give "3500.0".
        if (envDataMap.containsKey("BYTE_UP")) {
            List<String> dataset = envDataMap.get("BYTE_UP");

            if (dataset.size() == 0) {
                return "0";
            }

            int startIndex = 0;
            int endIndex = dataset.size() - 1;

            double rate = 0;

            double s1 = 0;
            double s2 = 0;

            try {
                // If a parse fails, any value not yet assigned stays 0, and a zero end value
                // yields a rate of 0.
                s1 = dataset.get(startIndex) == null ? 0 : Double.parseDouble(dataset.get(startIndex));
                s2 = dataset.get(endIndex) == null ? 0 : Double.parseDouble(dataset.get(endIndex).toString());

            } catch (Exception e) {
                TLog.log("STATUS_BYTE_UP \u8f6c\u6362\u6210Double\u5f02\u5e38", e);
            }

            // A total that went down, such as after a counter reset, reports 0 rather than a
            // negative rise.
            if (s2 > s1) {
                rate = s2 - s1;
            }

            re = String.valueOf(rate);
        } else {
            re = "0";
        }

        return re;
    }

    /**
     * 获取 下行流量 数据
     */
    public String getByteDown() {
        String re = "";

        // Same first-to-last difference as getByteUp, returned as a double string such as
        // "3500.0", or "0" when there is no series or it is empty.
        if (envDataMap.containsKey("BYTE_DOWN")) {
            List<String> dataset = envDataMap.get("BYTE_DOWN");

            if (dataset.size() == 0) {
                return "0";
            }

            int startIndex = 0;
            int endIndex = dataset.size() - 1;

            String s1;
            String s2;

            double rate = 0;

            double s1d = 0;
            double s2d = 0;

            try {
                s2 = dataset.get(endIndex);
                s1 = dataset.get(startIndex);

                s1d = Double.parseDouble(s1);
                s2d = Double.parseDouble(s2);
            } catch (Exception e) {
                TLog.log("STATUS_BYTE_DOWN \u8f6c\u6362\u6210Double\u5f02\u5e38", e);
            }

            if (s2d > s1d) {
                rate = s2d - s1d;
            }

            re = String.valueOf(rate);
        } else {
            re = "0";
        }

        return re;
    }

    /**
     * 获取Cpu的 最高、最低、平均 信息
     */
    public MaxMinAvg getCpu() {
        MaxMinAvg retS = new MaxMinAvg();

        // With no series, or no numeric sample, the returned MaxMinAvg is left as freshly
        // constructed.
        if (envDataMap.containsKey("CPU")) {
            List<String> dataset = envDataMap.get("CPU");

            if (dataset.size() == 0) {
                return retS;
            }

            long max = Long.MIN_VALUE;
            long min = Long.MAX_VALUE;
            long sum = 0;

            int num = 0;

            for (int j = 0; j < dataset.size(); j++) {
                // Any sample that is not numeric, such as the initial "N/A", is skipped.
                long li;
                try {
                    li = Long.valueOf(dataset.get(j).toString());
                } catch (NumberFormatException e) {
                    continue;
                }

                if (li > max) {
                    max = li;
                }
                if (li < min) {
                    min = li;
                }

                sum += li;
                num++;
            }

            if (num == 0) {
                return retS;
            }

            // num is at least 1 here because of the check above; integer division truncates, so 7
            // / 2 gives 3.
            long avg = sum / num;

            retS.setMax((float) max);
            retS.setMin((float) min);
            retS.setAvg((float) avg);
        }

        return retS;
    }

    /**
     * 获取内存的 最高、最低、平均 信息
     */
    public MaxMinAvg getMemory() {
        MaxMinAvg retS = new MaxMinAvg();

        // Unlike getCpu, every sample must parse as a long, because there is no catch here. A
        // non-numeric entry throws out of this method.
        if (envDataMap.containsKey("MEMORY")) {
            List<String> dataset = envDataMap.get("MEMORY");

            if (dataset.size() == 0) {
                return retS;
            }

            long max = Long.MIN_VALUE;
            long min = Long.MAX_VALUE;
            long sum = 0;

            int num = 0;
            for (int j = 0; j < dataset.size(); j++) {
                long li = Long.valueOf(dataset.get(j));

                if (li > max) {
                    max = li;
                }
                if (li < min) {
                    min = li;
                }

                sum += li;
                num++;
            }

            // num is at least 1, because the list was checked as non-empty and every entry counts.
            // The average truncates, so 10, 11 gives 10.
            long avg = sum / num;

            retS.setMax((float) max);
            retS.setMin((float) min);
            retS.setAvg((float) avg);
        }

        return retS;
    }

    /**
     * 获取 电池消耗情况，用第一个有效值和最后一个值比较
     */
    public String getBattery() {
        String re = "";

        // The start is the first entry that parses to at least 1, which skips null, blank and zero
        // readings; the end is the last entry. For example, ["0", "40", "55"] gives s1 = 40, s2 =
        // 55 and the result "15".
        if (envDataMap.containsKey("BATTERY")) {

            List<String> dataset = envDataMap.get("BATTERY");

            if (dataset.size() == 0) {
                return "0";
            }

            int startIndex = 0;
            int endIndex = dataset.size() - 1;

            long rate = 0;

            long s1 = 0;
            long s2 = 0;

            try {
                int i = 0;

                for (i = startIndex; i < dataset.size(); i++) {
                    if (dataset.get(i) == null) {
                        continue;
                    }

                    String tmpStr = dataset.get(i).toString();

                    if (tmpStr.trim().length() < 1) {
                        continue;
                    }

                    long tmpVal = Long.parseLong(tmpStr);

                    if (tmpVal < 1) {
                        continue;
                    }

                    s1 = tmpVal;
                    break;
                }

                String s2Str = dataset.get(endIndex);
                // A blank last entry counts as equal to the start, so the result is "0".
                if (s2Str.trim().length() >= 1) {
                    s2 = Long.parseLong(s2Str);
                } else {
                    s2 = s1;
                }

            } catch (Exception e) {
                TLog.log("STATUS_EXTRA_BATTERY \u8f6c\u6362\u6210long\u5f02\u5e38", e);
            }

            // 只能累计变大的
            if (s2 > s1) {
                rate = s2 - s1;
            }

            re = String.valueOf(rate);
        } else {
            re = "0";
        }

        return re;
    }

    /**
     * 收集byte up的数据
     */
    private String collectByteUp() {
        // 获取当前上行总流量
        long curByteUp = AndroidUtils.getTotalTxBytes(this.ctx);

        return String.valueOf(curByteUp);
    }

    /**
     * 收集byte Down的数据
     */
    private String collectByteDown() {
        long curByteDown = AndroidUtils.getTotalRxBytes(this.ctx);
        return String.valueOf(curByteDown);
    }

    /**
     * 收集Cpu使用情况，这里收集到的cpu数值是Cpu的频率
     */
    private String collectCpu() {
        // Only copies the latest value from CpuUseDataThread, so repeated calls between its 400 ms
        // refreshes record the same value. Until its first sample this is "N/A", which getCpu
        // skips.
        return CpuUseDataThread.getCurrentCpuFreq();
    }

    /**
     * 收集内存使用情况
     */
    private String collectMemory() {
        return AndroidUtils.getMemoryInfo(this.ctx);
    }

    /**
     * 收集电池使用情况
     */
    private String collectBattery() {
        // Reads the value stored under the "battery" key; getBattery later parses it as a long.
        return BatteryDataReceiverThread.getDataByKey("battery");
    }


    /**
     * 清除原有手机性能数据
     */
    public boolean clearData() {
        try {
            // Drops every series, so the next collect for each type starts a new list and the
            // differences restart from that sample.
            envDataMap.clear();
            return true;
        } catch (Throwable e) {
            TLog.log(e.toString());
        }

        return false;
    }


}
