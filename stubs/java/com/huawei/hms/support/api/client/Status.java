package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
@AllArgsConstructor
public class Status {
    @Getter
    private final int statusCode;
    /**
     * The store's screen that resolves this status (payment, sign-in), or null.
     */
    private final Intent resolution;

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }
}
