package com.huawei.hmf.tasks;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
