package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

import lombok.Getter;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
@Getter
public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(Status status) {
        super("IAP status " + status.getStatusCode());
        this.status = status;
    }
}
