/*
 * Robolectric tests that drive MainActivity_ against the store state held in Iap, which resetStore
 * clears after each test. They check that starting the screen checks the subscription and writes
 * the result to the .billingCache file. They check that subscribe shows the priced plans, opens
 * the payment screen and answers each kind of result with a toast. They check that environment
 * errors lead either to a sign-in screen or to a region message.
 */
package hu.welvirel.onlineradioapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.support.api.client.Status;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.service.MyHuawBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final MyHuawBilling billing = MyHuawBilling.getInstance();

    /**
     * Iap's lists are static and last for the whole run, so without this step a purchase added in
     * one test would still be owned in the next.
     */
    @After
    public void resetStore() {
        Iap.envError = null;
        Iap.ownedPurchaseData.clear();
        Iap.ownedSignatures.clear();
    }

    /**
     * Reads the billing cache the app keeps in its files directory; the tests search its JSON text
     * for the stored status.
     */
    private static String cache(Activity activity) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), ".billingCache").toPath()));
    }

    @Test
    public void startChecksTheSubscriptionStatus() throws Exception {
        // An owned subscription whose signature the app can't verify does not count.
        Iap.ownedPurchaseData.add("{\"subIsvalid\":true}");
        Iap.ownedSignatures.add("c2lnbmF0dXJl");
        Activity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();

        TextView subscribe = activity.findViewById(R.id.subscribe);
        // The rejected purchase leaves the button shown with its label, stores false, and keeps
        // access denied.
        assertTrue(subscribe.isShown());
        assertEquals("Subscribe", subscribe.getText().toString());
        assertTrue(cache(activity).contains("\"status\":false"));
        assertFalse(billing.allowRestrictedArea());

        // A cached true older than a day is answered once, and rechecked.
        Files.write(new File(activity.getFilesDir(), ".billingCache").toPath(),
                "{\"lastRefresh\":1000,\"status\":true}".getBytes());
        assertTrue(billing.allowRestrictedArea());
        assertTrue(cache(activity).contains("\"status\":false"));
        assertFalse(billing.allowRestrictedArea());
    }

    @Test
    public void subscribeOpensTheStorePaymentAndHandlesItsResult() {
        Activity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // With no access, the click opens the plan dialog with the store's catalogue prices and
        // logs subscription_start.
        activity.findViewById(R.id.subscribe).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        RadioButton month = dialog.findViewById(R.id.one_month_subscription);
        RadioButton year = dialog.findViewById(R.id.one_year_subscription);
        assertEquals("1 month - 1.99 EUR", month.getText().toString());
        assertEquals("1 year - 19.99 EUR", year.getText().toString());
        assertEquals("Subscribe to listen without limits and to record the stream.", shadowOf(dialog).getMessage().toString());
        assertEquals("Subscribe now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(FirebaseAnalytics.getInstance(activity).events.contains("subscription_start"));

        year.setChecked(true);
        // With the year plan checked, the button hands its radio id to the billing code, which
        // starts the payment screen for a result with product id one_year_subscription.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
        assertEquals(6789, pay.requestCode);
        assertEquals("one_year_subscription", pay.intent.getStringExtra(IapClient.EXTRA_PRODUCT_ID));

        // Three answers follow. A null intent must give the toast "error". An intent with no
        // return code parses as cancelled. A success code whose signature the app rejects gives
        // "Pay successful,sign failed" and leaves access denied.
        shadow.receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        shadow.receiveResult(pay.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("user cancel", ShadowToast.getTextOfLatestToast());
        shadow.receiveResult(pay.intent, Activity.RESULT_OK, new Intent()
                .putExtra(IapClient.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_SUCCESS)
                .putExtra(IapClient.EXTRA_PURCHASE_DATA, "{\"subIsvalid\":true}")
                .putExtra(IapClient.EXTRA_SIGNATURE, "c2lnbmF0dXJl"));
        assertEquals("Pay successful,sign failed", ShadowToast.getTextOfLatestToast());
        assertFalse(billing.allowRestrictedArea());
    }

    @Test
    public void storeErrorsAskForSignInOrTellTheAreaIsUnsupported() {
        Activity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The not-logged-in status carries its own intent, and the app must start exactly that
        // intent with request code 1111.
        Intent signIn = new Intent("sign-in");
        Iap.envError = new IapApiException(new Status(OrderStatusCode.ORDER_HWID_NOT_LOGIN, signIn));
        activity.findViewById(R.id.subscribe).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1111, started.requestCode);
        assertEquals(signIn, started.intent);

        // An unsupported account area gets the region toast instead.
        Iap.envError = new IapApiException(new Status(OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED, null));
        activity.findViewById(R.id.subscribe).performClick();
        assertEquals("This is unavailable in your country/region.", ShadowToast.getTextOfLatestToast());
    }
}
