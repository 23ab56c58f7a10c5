package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
public class InAppPurchaseData {
    private final boolean subValid;

    public InAppPurchaseData(String json) throws JSONException {
        // Reads only subIsvalid, unlike the SDK's full parse.
        subValid = new JSONObject(json).optBoolean("subIsvalid");
    }

    public boolean isSubValid() {
        return subValid;
    }
}
