/*
 * Eagerly created singleton that builds a plan-choice dialog. It inflates a RadioGroup layout,
 * appends each price to the radio whose id name matches the product key, and wires the positive
 * button so that the choice goes to a callback without dismissing the dialog.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import hu.welvirel.onlineradioapplication.util.Callback;

import java.util.Map;

public class DialogBoxService {
    private static final DialogBoxService instance = new DialogBoxService();

    public static DialogBoxService getInstance() {
        return instance;
    }

    /**
     * Shows the layout, a RadioGroup, under the description, each price on the radio whose id is
     * named as its product. The button hands the checked radio's id to the callback and leaves the
     * dialog open.
     */
    public void showNoAutoCloseDialog(Activity activity, String title, String description, String buttonText,
                                      int layoutId, Callback<Integer> callback, Map<String, String> prices) {
        RadioGroup radios = (RadioGroup) activity.getLayoutInflater().inflate(layoutId, null);
        for (Map.Entry<String, String> price : prices.entrySet()) {
            // The id is looked up by name at run time. A key with no such id gives 0 here, and a
            // null result is skipped below, so that price is simply not shown.
            RadioButton radio = radios.findViewById(activity.getResources().getIdentifier(price.getKey(), "id", activity.getPackageName()));
            if (radio != null) {
                // For example, a "1 year" label with price "19.99 EUR" becomes "1 year - 19.99
                // EUR".
                radio.setText(radio.getText() + " - " + price.getValue());
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(description)
                .setView(radios)
                .setPositiveButton(buttonText, null)
                .show();
        // The listener is set after show() because the button exists only from then on. Replacing
        // the default click handling keeps the dialog open. With no radio checked, the callback
        // gets -1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> callback.handle(radios.getCheckedRadioButtonId()));
    }
}
