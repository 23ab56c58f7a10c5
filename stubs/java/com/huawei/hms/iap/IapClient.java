package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the Huawei IAP SDK, which no registry here serves: only what the app calls. */
public class IapClient {
    public interface PriceType {
        int IN_APP_SUBSCRIPTION = 2;
    }

    /**
     * The store's payment screen, and the extras it is opened with and answers in.
     */
    public static final String ACTION_PAY = "com.huawei.hms.iap.action.PAY";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final String EXTRA_SIGNATURE = "inAppDataSignature";

    private static final Map<String, String> CATALOGUE = Map.of(
            "one_month_subscription", "1.99 EUR",
            "one_year_subscription", "19.99 EUR");

    public Task<IsEnvReadyResult> isEnvReady() {
        return Iap.envError != null ? Task.failed(Iap.envError) : Task.done(new IsEnvReadyResult());
    }

    /**
     * Answers from a fixed catalogue and ignores the price type; the SDK asks the store.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> products = new ArrayList<>();
        for (String productId : req.getProductIds()) {
            if (CATALOGUE.containsKey(productId)) {
                products.add(new ProductInfo(productId, CATALOGUE.get(productId)));
            }
        }
        return Task.done(new ProductInfoResult(products));
    }

    /**
     * Returns the test's lists whatever the request asks; the SDK queries the user's store
     * account.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.done(new OwnedPurchasesResult(new ArrayList<>(Iap.ownedPurchaseData), new ArrayList<>(Iap.ownedSignatures)));
    }

    /**
     * Always succeeds and carries only the product id, unlike the SDK, which can fail.
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent pay = new Intent(ACTION_PAY).putExtra(EXTRA_PRODUCT_ID, req.getProductId());
        return Task.done(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, pay)));
    }

    /**
     * A result that carries no return code counts as cancelled.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL),
                data.getStringExtra(EXTRA_PURCHASE_DATA), data.getStringExtra(EXTRA_SIGNATURE));
    }
}
