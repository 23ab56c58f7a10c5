package com.huawei.hms.iap.entity;

import java.util.List;

import lombok.Data;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
@Data
public class ProductInfoReq {
    private int priceType;
    private List<String> productIds;
}
