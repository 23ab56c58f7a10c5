package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
@AllArgsConstructor
@Getter
public class PurchaseIntentResult {
    private final Status status;
}
