/*
 * Singleton bean that passes a named event and its parameter bundle to Firebase Analytics, using
 * the context AndroidAnnotations injects.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class FirebaseManager {
    @RootContext
    Context context;

    public void logEvent(String event, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
