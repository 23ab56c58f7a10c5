package com.huawei.hms.iap.entity;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
public final class OrderStatusCode {
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_HWID_NOT_LOGIN = 60050;
    public static final int ORDER_PRODUCT_OWNED = 60051;
    public static final int ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 60054;
}
