/*
 * The billing calls screens use: pay, ask for access, check the subscription.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;

public interface BillingHelper {
    void openPaymentLayer(Activity activity, String title);

    Boolean allowRestrictedArea();

    void checkSubscriptionActive(Activity myActivity);
}
