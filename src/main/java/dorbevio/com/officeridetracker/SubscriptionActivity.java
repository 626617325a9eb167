/*
 * Sells the monthly subscription through Play Billing. onCreate builds the BillingClient with this
 * activity as its purchase listener. subscribe launches the flow for the "monthly_subscription"
 * SKU. The outcome comes back in onPurchasesUpdated, which hands each purchase to
 * save_subscription. save_subscription builds a Subscription record, and only once its database
 * write succeeds are the prefs updated and the next screen started.
 */
package dorbevio.com.officeridetracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Opened by MainActivity for an employee with no subscription or an expired one. A purchase is
 * stored at subscriptions/<dbUserId>/<orderId>, its expiry, a month after the purchase, is kept in
 * the shared prefs as "expdate", and the employee's home opens.
 */
public class SubscriptionActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    private SharedPreferences sharedPreferences;
    /**
     * Expiry dates are kept as text in day/month/year form, and the same string is written to the
     * record and to the prefs.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public void subscribe(View view) {
        Log.d("ridelog:SubscriptionAct", "Launching billing flow...");
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSku("monthly_subscription")
                .setType(BillingClient.SkuType.SUBS)
                .build();
        // The result is delivered later to onPurchasesUpdated, not returned here.
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.d("ridelog:SubscriptionAct", "onPurchasesUpdated: responseCode=" + responseCode);
        // A cancelled flow, any error code, or an OK with a null list all land in the else branch
        // and only show the toast.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                save_subscription(purchase);
            }
        } else {
            Toast.makeText(getApplicationContext(), "No subscription purchased. Please subscribe to continue", Toast.LENGTH_LONG).show();
        }
    }

    private void save_subscription(Purchase purchase) {
        Calendar calendar = Calendar.getInstance();
        // The expiry counts from the store's purchase time, not from when this code runs.
        calendar.setTimeInMillis(purchase.getPurchaseTime());
        // Calendar.add clamps to a shorter month, so a purchase on day 31 followed by a 30-day
        // month expires on day 30.
        calendar.add(Calendar.MONTH, 1);
        final String expiryDate = simpleDateFormat.format(calendar.getTime());
        Subscription subscription = new Subscription(purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getPurchaseTime(), expiryDate);

        MainActivity.firebaseDatabase.getReference().child("subscriptions").child(MainActivity.dbUserId)
                .child(purchase.getOrderId()).setValue(subscription)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("ridelog:SubscriptionAct", "Subscribed till " + expiryDate);
                            // apply() updates the in-memory prefs at once and writes to disk in
                            // the background.
                            sharedPreferences.edit().putString("expdate", expiryDate).apply();
                            startActivity(new Intent(getApplicationContext(), EmployeeHomeActivity.class));
                            // Finishing removes this screen, so Back from the employee home does
                            // not return to it.
                            finish();
                        } else {
                            // On a failed write nothing is saved to the prefs and the screen stays
                            // open.
                            Toast.makeText(getApplicationContext(), "Something wrong! Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The prefs file named after the package, where "expdate" is kept.
        sharedPreferences = getSharedPreferences("dorbevio.com.officeridetracker", Context.MODE_PRIVATE);
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
