/*
 * Singleton whose three getters each read one stored string, so the values change only when
 * something writes those keys.
 */
package com.brilavan.kafka.util;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.MMKVUtils;

/**
 * Reads the network location that the SDK's registration stores; "" until then.
 */
public class IPNetUtil extends SingletonParent {
    public static IPNetUtil getInstance() {
        return getInstance(IPNetUtil.class);
    }

    public String getIp() {
        return MMKVUtils.getString("sdk_ip", "");
    }

    public String getCity() {
        return MMKVUtils.getString("sdk_city", "");
    }

    public String getCountry() {
        return MMKVUtils.getString("sdk_country", "");
    }
}
