package com.huawei.hms.iap.entity;

import lombok.Data;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
@Data
public class PurchaseIntentReq {
    private String productId;
    private int priceType;
    private String developerPayload;
}
