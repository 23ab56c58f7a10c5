package com.huawei.hms.iap.entity;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
public class IsEnvReadyResult {
}
