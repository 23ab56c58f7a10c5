/*
 * Asks the billing singleton to check the subscription each time the screen is created. The
 * subscribe button opens the plan dialog only while access is not allowed. onActivityResult hands
 * the payment screen's answer back to the same singleton.
 */
package hu.welvirel.onlineradioapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.service.MyHuawBilling;

/**
 * AndroidAnnotations generates a MainActivity_ subclass, which the tests start; it sets this
 * layout and wires the click handler below.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyHuawBilling.getInstance().checkSubscriptionActive(this);
    }

    @Click(R.id.subscribe)
    void subscribe() {
        if (!MyHuawBilling.getInstance().allowRestrictedArea()) {
            MyHuawBilling.getInstance().openPaymentLayer(this, getString(R.string.subscribe));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6789 is the request code MyHuawBilling.Pay opens the store's payment screen with.
        if (requestCode == 6789) {
            MyHuawBilling.getInstance().handlePurchaseResult(this, data);
        }
    }
}
