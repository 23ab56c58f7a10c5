/*
 * Keeps a cached yes/no subscription flag for the app and refreshes it through the IAP client.
 * checkSubscriptionActive must run first, because it binds networkManager, firebaseManager and
 * myActivity, which the cache, dialog and restart code all rely on. A purchase runs
 * openPaymentLayer, then checkHwStatus (which stores iapClient), then showHwSubscriptionLayer, a
 * choice dialog and finally Pay, which launches the payment screen. handlePurchaseResult reads the
 * Intent that screen returns and, on a verified success, stores true and restarts the app.
 * Refreshes verify each owned purchase's signature with CipherUtil and write the outcome as JSON
 * into the app's files directory.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.CipherUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHuawBilling implements BillingHelper {
    /**
     * Single eagerly created instance, so the fields below are shared by every caller of
     * getInstance.
     */
    private static final MyHuawBilling instance = new MyHuawBilling();

    NetworkManager networkManager;
    FirebaseManager firebaseManager;
    /**
     * Set by checkSubscriptionActive and read later by setSubscriptionStatus, allowRestrictedArea
     * and triggerRebirth; it stays null until that call.
     */
    private Activity myActivity;

    IapClient iapClient;

    public static MyHuawBilling getInstance() {
        return instance;
    }

    /**
     * Serializes the flag together with the current time as lastRefresh into files/.billingCache
     * through networkManager.saveFile, so networkManager must already be bound.
     */
    public void storeSubscriptionInfo(Boolean status, Activity activity) {
        SubInfo subInfo = new SubInfo();
        subInfo.setLastRefresh(System.currentTimeMillis());
        subInfo.setStatus(status);

        Gson gson = new Gson();
        String jsonSubInfo = gson.toJson(subInfo);
        ByteArrayInputStream inJson = new ByteArrayInputStream(jsonSubInfo.getBytes(StandardCharsets.UTF_8));
        networkManager.saveFile(inJson, activity.getFilesDir().getAbsolutePath() + "/.billingCache");
    }

    /**
     * Returns a fresh SubInfo with default fields when context is null or the cache file reads as
     * an empty string; otherwise returns the Gson-parsed cache.
     */
    protected SubInfo getSubscriptionInfo(Context context) {
        SubInfo subInfo = new SubInfo();
        if (context != null) {
            String stringInfo = networkManager.readFile(context.getFilesDir().getAbsolutePath() + "/.billingCache");
            if (!stringInfo.equals("")) {
                Gson gson = new Gson();
                subInfo = gson.fromJson(stringInfo, SubInfo.class);
            }
        }
        return subInfo;
    }

    @Override
    public void openPaymentLayer(Activity activity, String title) {

        // The payment dialog is built only after isEnvReady succeeds; an environment error goes to
        // handleIapException, which treats it as an IapApiException.
        checkHwStatus(activity, new HWEnvReadyCallback() {
            @Override
            public void onHwEnvReady() {
                showHwSubscriptionLayer(activity, title);
            }

            @Override
            public void onHwEnvError(Exception e) {
                handleIapException(e, activity);
            }
        });
    }

    /**
     * Creates a new client for this activity on every call and stores it in iapClient before the
     * check, so showHwSubscriptionLayer works on the same client.
     */
    private void checkHwStatus(Activity activity, HWEnvReadyCallback hwCallback) {
        iapClient = Iap.getIapClient(activity);
        Task<IsEnvReadyResult> task = iapClient.isEnvReady();
        task.addOnSuccessListener(result -> hwCallback.onHwEnvReady());
        task.addOnFailureListener(hwCallback::onHwEnvError);
    }

    /**
     * Both localized strings come from networkManager, so checkSubscriptionActive must have bound
     * it earlier.
     */
    private void showHwSubscriptionLayer(Activity activity, String title) {
        String description = networkManager.getLocalized("app-subscription-promo-hw");
        String subscribeBtnText = networkManager.getLocalized("app-subscription-btn");
        ProductInfoReq req = createProductInfoReq();
        Task<ProductInfoResult> task = iapClient.obtainProductInfo(req);

        task.addOnSuccessListener(result -> {
            // When no products come back, nothing is shown and no event is logged. The map handed
            // to the dialog goes from product ID to its price string, e.g.
            // "one_month_subscription" to its store price.
            if (result != null && !result.getProductInfoList().isEmpty()) {
                Map<String, String> prodInfoMap = new HashMap<>();
                for (ProductInfo prod : result.getProductInfoList()) {
                    prodInfoMap.put(prod.getProductId(), prod.getPrice());
                }
                DialogBoxService.getInstance().showNoAutoCloseDialog(activity, title, description, subscribeBtnText, R.layout.dialog_box_subscription_radios, new Callback<Integer>() {
                    @Override
                    public void handle(Integer checkedId) {

                        // Any checked radio other than the one-year button buys the monthly plan;
                        // both IDs match those requested in createProductInfoReq.
                        String productId = checkedId == R.id.one_year_subscription ? "one_year_subscription" : "one_month_subscription";
                        Pay(activity, productId, IapClient.PriceType.IN_APP_SUBSCRIPTION);

                    }
                }, prodInfoMap);

                Bundle bundle = new Bundle();
                // Logged with an empty bundle as soon as the dialog is shown, before the user
                // picks anything.
                firebaseManager.logEvent("subscription_start", bundle);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures that are not IapApiException are dropped here without a message.
                if (e instanceof IapApiException) {
                    handleIapException(e, activity);
                }
            }
        });
    }

    @Override
    public Boolean allowRestrictedArea() {

        // Returns the cached flag at once. If the cache is older than one day (60·60·24·1000 =
        // 86,400,000 ms), a refresh starts in the background, and its result only affects later
        // calls. Example: a lastRefresh of 1,000,000 triggers a refresh once the clock passes
        // 87,400,000.
        long currentTime = System.currentTimeMillis();
        SubInfo subInfo = this.getSubscriptionInfo(myActivity);
        long lastRefresh = subInfo.getLastRefresh();

        if (currentTime > lastRefresh + (60 * 60 * 24 * 1000)) {
            this.checkSubscriptionActive(myActivity);
        }
        return subInfo.getStatus();
    }

    @Override
    public void checkSubscriptionActive(Activity myActivity) {

        // A null activity returns before anything is bound, so managers and myActivity keep their
        // previous values.
        if (myActivity == null) return;

        setNetworkManager(myActivity);
        this.myActivity = myActivity;

        IapClient iapClient = Iap.getIapClient(myActivity);
        Task<OwnedPurchasesResult> task = iapClient.obtainOwnedPurchases(createOwnedPurchasesReq());
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // No owned subscriptions means the stored flag becomes false.
                if (result == null || result.getInAppPurchaseDataList().isEmpty()) {
                    setSubscriptionStatus(false);
                } else {

                    List<String> purchaseDataList = result.getInAppPurchaseDataList();
                    List<String> signatureList = result.getInAppSignature();
                    // Signatures are matched to purchases by index, and an entry with a missing or
                    // failing signature is skipped. The first entry that parses and is a valid
                    // subscription stores true and returns. Example: with two entries, the first
                    // unsigned and the second valid, the result is true.
                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        String s = purchaseDataList.get(i);
                        String signature = (signatureList != null && i < signatureList.size()) ? signatureList.get(i) : null;
                        if (signature == null || !CipherUtil.doCheck(s, signature)) {
                            continue;
                        }
                        try {
                            InAppPurchaseData purchaseData = new InAppPurchaseData(s);
                            if (purchaseData.isSubValid()) {
                                setSubscriptionStatus(true);
                                return;
                            }
                        } catch (Exception e) {
                            // A parse error writes false, but the loop goes on, so a later valid
                            // entry can still overwrite it with true.
                            setSubscriptionStatus(false);
                        }
                    }
                    setSubscriptionStatus(false);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Any failure of the lookup, network errors included, is stored as not subscribed.
                Log.d("IAP", e.getMessage());
                setSubscriptionStatus(false);
            }
        });
    }

    /**
     * Limits the owned-purchase query to auto-renewable subscriptions.
     */
    private OwnedPurchasesReq createOwnedPurchasesReq() {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        return ownedPurchasesReq;
    }

    private ProductInfoReq createProductInfoReq() {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        List<String> productIds = new ArrayList<>();
        productIds.add("one_month_subscription");
        productIds.add("one_year_subscription");
        req.setProductIds(productIds);
        return req;
    }

    /**
     * Binds both managers once; later calls with another activity keep the first instances.
     */
    public void setNetworkManager(Activity myActivity) {
        if (networkManager == null) {
            networkManager = NetworkManager_.getInstance_(myActivity);
            firebaseManager = FirebaseManager_.getInstance_(myActivity);
        }
    }

    /**
     * Starts a purchase for one product. The payment screen is launched through the status
     * resolution, and its outcome is not read here.
     */
    final void Pay(Activity activity, String productId, int pricetype) {

        Log.i("IAP", "call createPurchaseIntent");
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(createPurchaseIntentReq(pricetype,productId));
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // Obtain the payment result.
                Log.i("IAP", "createPurchaseIntent, onSuccess");
                if (result == null) {
                    Log.e("IAP", "result is null");
                    return;
                }
                Status status = result.getStatus();

                if (status == null) {
                    Log.e("IAP", "status is null");
                    return;
                }
                // Without a resolution there is nothing to launch, so the purchase stops with only
                // a log entry.
                if (status.hasResolution()) {
                    try {
                        // 6789 is the development-defined request code.
                        status.startResolutionForResult(activity, 6789);
                    } catch (IntentSender.SendIntentException exp) {
                        Log.e("IAP", exp.getMessage());
                    }
                } else {
                    Log.e("IAP", "intent is null");
                }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Processing logic for function failure.
                Log.e("IAP", e.getMessage());
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                // Every failure shows its message in a short toast; errors other than
                // IapApiException show it a second time as a long toast.
                if (e instanceof IapApiException) {
                    handleIapException(e, activity);
                } else {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Always writes against myActivity, so checkSubscriptionActive must have set it.
     */
    protected void setSubscriptionStatus(Boolean status) {
        storeSubscriptionInfo(status, myActivity);
    }

    private PurchaseIntentReq createPurchaseIntentReq( int priceType, String productId) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        // The value type can be 0: consumable, 1: non-consumable, or 2: auto-renewable subscription.
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload("test");
        return req;
    }

    /**
     * Reads the Intent returned by the payment screen. Only ORDER_STATE_SUCCESS with a signature
     * that passes CipherUtil.doCheck activates the subscription; cancel, already-owned, a failed
     * signature and every other code just show a toast.
     */
    public void handlePurchaseResult(Activity activity, Intent data) {
        if (data == null) {
            Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
            return;
        }

        // call parsePurchaseResultInfoFromIntent to parse the result returned by successful purchase.
        PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);

        switch(purchaseResultInfo.getReturnCode()) {
            case OrderStatusCode.ORDER_STATE_CANCEL:
                // User has canceled the payment.
                Toast.makeText(activity, "user cancel", Toast.LENGTH_SHORT).show();
                break;
            case OrderStatusCode.ORDER_PRODUCT_OWNED:
                Toast.makeText(activity, "you have owned the product", Toast.LENGTH_SHORT).show();
                break;
            case OrderStatusCode.ORDER_STATE_SUCCESS:
                // Verify the signature of the purchase data to ensure that the data is intact and has not been tampered with.

                if (CipherUtil.doCheck(purchaseResultInfo.getInAppPurchaseData(),purchaseResultInfo.getInAppDataSignature())) {
                    activateSubscription();
                } else {
                    // The signature fails to be verified.
                    Toast.makeText(activity, "Pay successful,sign failed", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(activity, "Pay failed", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void activateSubscription() {
        setSubscriptionStatus(true);
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread. The restart follows 300 ms after the flag
        // is written.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {

                triggerRebirth();

            }
        }, 300);
    }

    /**
     * Expects an IapApiException, since it is cast without a check. Only two codes are acted on:
     * not signed in launches the sign-in resolution, and an unsupported region shows a toast.
     * Other codes are ignored.
     */
    private void handleIapException(Exception e, Activity activity) {
        IapApiException apiException = (IapApiException) e;
        Status status = apiException.getStatus();
        if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
            // HUAWEI ID is not signed in.
            if (status.hasResolution()) {
                try {
                    // 1111 is the development-defined request code.
                    status.startResolutionForResult(activity,1111);
                } catch (IntentSender.SendIntentException exp) {
                    exp.printStackTrace();
                }
            }
        } else if (status.getStatusCode() == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
            Toast.makeText(activity, "This is unavailable in your country/region.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the app's launcher activity as a fresh task with the action "SUBSRIPTION_STARTED",
     * then ends the process with exit code 0 so the app comes up from scratch. It needs myActivity
     * for the application context.
     */
    public void triggerRebirth() {
        Context context = myActivity.getApplicationContext();
        Intent intent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        intent.setAction("SUBSRIPTION_STARTED");
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Carries the two outcomes of isEnvReady back to the caller of checkHwStatus.
     */
    interface HWEnvReadyCallback {
        void onHwEnvReady();
        void onHwEnvError(Exception e);
    }
}
