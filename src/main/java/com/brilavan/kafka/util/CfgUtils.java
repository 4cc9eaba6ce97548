/*
 * Decides once per process whether the event blacklist may be fetched from the network. The answer
 * is yes when no fetch time is stored, or when the stored time is more than three hours away from
 * now in either direction, and in both of those cases the current time is stored as the new fetch
 * time.
 */
package com.brilavan.kafka.util;

import com.brilavan.core.common.utils.MMKVUtils;

public class CfgUtils {


    /**
     * Caches the decision: -1 means not yet computed, 1 enabled and 0 disabled. Once it is set,
     * later calls return it without reading storage again.
     */
    public static int cfgState = -1;

    public static boolean isCfgEnable() {
        if (cfgState != -1) {
            return cfgState == 1;
        }

        if (MMKVUtils.getLong("sdk_kafka_black_time", 0) != 0) {
            long interval = Math.abs(System.currentTimeMillis() - MMKVUtils.getLong("sdk_kafka_black_time", 0));

            if (interval > 3 * 60 * 60 * 1000) {
                MMKVUtils.putLong("sdk_kafka_black_time", System.currentTimeMillis());
                cfgState = 1;
            } else {
                cfgState = 0;
            }
        } else {
            MMKVUtils.putLong("sdk_kafka_black_time", System.currentTimeMillis());
            cfgState = 1;
        }

        return cfgState == 1;
    }
}
