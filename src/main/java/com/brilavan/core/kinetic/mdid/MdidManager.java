package com.brilavan.core.kinetic.mdid;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.MMKVUtils;

/**
 * Reads the device-id model that the SDK's registration stores; "" until then.
 */
public class MdidManager extends SingletonParent {
    public static MdidManager getInstance() {
        return getInstance(MdidManager.class);
    }

    /**
     * Reads the store on every call, so a value written later shows up without a restart.
     */
    public String getOther() {
        return MMKVUtils.getString("sdk_mdid_other", "");
    }
}
