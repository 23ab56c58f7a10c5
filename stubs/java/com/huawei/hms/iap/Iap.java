package com.huawei.hms.iap;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
public class Iap {
    /**
     * What the stand-in store holds beside its catalogue. It starts as an unpaid user's: the
     * environment ready and nothing owned. Only a test's own call changes it.
     */
    public static IapApiException envError;
    public static final List<String> ownedPurchaseData = new ArrayList<>();
    public static final List<String> ownedSignatures = new ArrayList<>();

    /**
     * Ignores the activity here; the SDK binds the client to it.
     */
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
