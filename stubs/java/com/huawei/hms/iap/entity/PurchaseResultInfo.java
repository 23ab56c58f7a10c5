package com.huawei.hms.iap.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
@AllArgsConstructor
@Getter
public class PurchaseResultInfo {
    private final int returnCode;
    private final String inAppPurchaseData;
    private final String inAppDataSignature;
}
