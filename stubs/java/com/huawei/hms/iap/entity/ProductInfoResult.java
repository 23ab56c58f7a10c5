package com.huawei.hms.iap.entity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
@AllArgsConstructor
@Getter
public class ProductInfoResult {
    private final List<ProductInfo> productInfoList;
}
