/*
 * Drives the employee's screens under Robolectric. Each test seeds database rows with put and sets
 * the shared preferences, signs employee e1 in through signedIn, and then checks which activity
 * starts, what the toasts and dialogs say, and what was written back. Routing turns on the expdate
 * preference: a missing or past value lands on SubscriptionActivity and a future one on
 * EmployeeHomeActivity, so home() always sets LIVE before signing in. The subscribe test feeds a
 * purchase straight into onPurchasesUpdated. The home tests drive the action bar, drawer and
 * dialog buttons.
 */
package dorbevio.com.officeridetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/** Jobs 4 (employee route), 6 (subscribe), 7 (employee home), 22 (invite) and 23 (log out). */
public class EmployeeHomeTest extends AppTest {
    /**
     * Read once from the clock when the class loads, so every date below is relative to the
     * current year and the tests keep their meaning as years pass.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * The first day of next year in day/month/year form is always later than today, so it stands
     * for an unexpired subscription.
     */
    private static final String LIVE = "01/01/" + (YEAR + 1);

    /**
     * Returns the class name of the screen started after e1 signs in with the given expdate. A
     * null expdate removes the key, because SharedPreferences treats putString with null as
     * remove. Clearing the started-activity queue first stops a screen from an earlier call being
     * read instead.
     */
    private String routed(String expdate) {
        shadowOf(app).clearNextStartedActivities();
        prefs.edit().putString("expdate", expdate).apply();
        signedIn("e1", "Asha", "employee");
        return started().getComponent().getClassName();
    }

    /**
     * Signs e1 in with a live expiry and returns the home screen; tests call it several times to
     * rerun the home screen's startup checks against new database values.
     */
    private EmployeeHomeActivity home() {
        prefs.edit().putString("expdate", LIVE).apply();
        signedIn("e1", "Asha", "employee");
        return next(EmployeeHomeActivity.class);
    }

    /**
     * Fails with "no dialog" when no alert has been shown, instead of a null pointer on the next
     * line.
     */
    private static String dialogMessage() {
        assertNotNull("no dialog", ShadowAlertDialog.getLatestAlertDialog());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void employeeIsRoutedByExpiryDateAndFirstStartOpensIntro() throws Exception {
        // No expiry and the last day of the previous year both count as unsubscribed; only LIVE
        // reaches home.
        assertEquals(SubscriptionActivity.class.getName(), routed(null));
        assertEquals(SubscriptionActivity.class.getName(), routed("31/12/" + (YEAR - 1)));
        assertEquals(EmployeeHomeActivity.class.getName(), routed(LIVE));

        // The intro is started from a thread of its own; it clears firstStart after asking for it.
        prefs.edit().putBoolean("firstStart", true).apply();
        // Cleared before signing in, so the set built below holds only screens started by this
        // sign-in.
        shadowOf(app).clearNextStartedActivities();
        signedIn("e1", "Asha", "employee");
        // Polls up to 60 times at 50 ms, about three seconds in all, until the intro thread clears
        // firstStart, idling the main looper each round so posted work can run.
        for (int i = 0; i < 60 && prefs.getBoolean("firstStart", true); i++) {
            Thread.sleep(50);
            idle();
        }
        // One more idle delivers any start that was posted after firstStart flipped.
        idle();
        Set<String> screens = new HashSet<>();
        // Drains the queue into a set because the intro thread races the normal route, so only the
        // two screens are checked and not their order.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            screens.add(i.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(IntroActivity.class.getName(),
                EmployeeHomeActivity.class.getName())), screens);
    }

    @Test
    public void subscriptionStaysUnpaidAndStoresAPurchase() throws Exception {
        // No expdate is stored, so e1 is routed to the subscription screen.
        signedIn("e1", "Asha", "employee");
        SubscriptionActivity sub = next(SubscriptionActivity.class);
        // Subscribing without a purchase must only toast; the screen stays open and nothing is
        // started.
        click(sub, R.id.subscribeButton);
        assertEquals("No subscription purchased. Please subscribe to continue", toast());
        assertFalse(sub.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Purchase time is noon on the last day of January of this year, in epoch milliseconds.
        long bought = new GregorianCalendar(YEAR, Calendar.JANUARY, 31, 12, 0).getTimeInMillis();
        boolean leap = new GregorianCalendar().isLeapYear(YEAR);
        // The expected expiry is the last day of February of the same year: 29 in a leap year, 28
        // otherwise. The purchase date plus one month is clamped to the month's end.
        String expiry = (leap ? "29" : "28") + "/02/" + YEAR;
        // Calls the billing callback directly with one OK purchase whose JSON carries orderId
        // GPA1, a token and the purchase time; the orderId becomes the key under subscriptions/e1.
        sub.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA1\",\"purchaseToken\":\"tok\",\"purchaseTime\":" + bought + "}", "sig")));
        idle();
        // The same expiry must appear in the stored Subscription and in the expdate preference,
        // and the screen must move on to home and finish.
        Subscription stored = read("subscriptions/e1/GPA1").getValue(Subscription.class);
        assertEquals(expiry, stored.expiryDate);
        assertEquals(expiry, prefs.getString("expdate", null));
        assertEquals(EmployeeHomeActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(sub.isFinishing());
    }

    @Test
    public void homeListsRidesAndNavigates() {
        // Ride g1 has e1 as a member. A second link under users/e1/groups points at "gone", which
        // has no groups/d1/gone row, standing for a ride its driver deleted.
        put("groups/d1/g1", new Group("Morning", "desc", "Route A", "KA01", true));
        put("groups/d1/g1/employees/e1", new Employee("Asha", "", "Street 1", true, true, "1", "2", false));
        put("users/e1/groups/g1", "d1");
        put("users/e1/groups/gone", "d1");
        EmployeeHomeActivity home = home();
        assertEquals("Hello Asha", text(home, R.id.nameTextView));
        // The dangling "gone" link must raise the deleted-ride toast and be left out of the list,
        // so the adapter holds g1 alone.
        assertEquals("A ride was deleted by driver", toast());
        ListView rides = home.findViewById(R.id.vehiclesListView);
        assertEquals(1, rides.getAdapter().getCount());
        assertEquals("g1", ((Group) rides.getAdapter().getItem(0)).getId());
        assertEquals("KA01", ((Group) rides.getAdapter().getItem(0)).getVregno());
        assertTrue(shown(home, R.id.vehiclesListView));

        // The action bar item opens the find screen. Each drawer entry is then checked against its
        // screen, with the entry's label as the failure message.
        shadowOf(home).clickMenuItem(R.id.addVehicle);
        assertEquals(FindVehicleActivity.class.getName(), started().getComponent().getClassName());
        String[][] entries = {{"Add ride", FindVehicleActivity.class.getName()},
                {"My profile", ProfileActivity.class.getName()}, {"Contact us", ContactusActivity.class.getName()},
                {"Help", HelpActivity.class.getName()}};
        for (String[] entry : entries) {
            drawer(home, entry[0]);
            assertEquals(entry[0], entry[1], started().getComponent().getClassName());
        }
    }

    @Test
    public void homeSaysNoRidesAndWarnsOfOldVersionOrNoInternet() {
        // With no rides linked to e1, the empty-state text shows and no dialog has appeared.
        EmployeeHomeActivity home = home();
        assertEquals("You haven't yet added any rides to track", text(home, R.id.noGroupTextView));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Publishing versionName 1.1 under tracker and reopening home must raise the update
        // prompt.
        put("tracker/versionName", "1.1");
        home();
        assertEquals("Please update app to latest version", dialogMessage());

        // The installed version becomes 1.10 and the published one 1.9; the latest dialog must
        // still be the earlier one, so no new warning appears. The check has to treat 1.10 as
        // newer than 1.9, which plain string order would not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        put("tracker/versionName", "1.9");
        AlertDialog warned = ShadowAlertDialog.getLatestAlertDialog();
        home();
        assertEquals(warned, ShadowAlertDialog.getLatestAlertDialog());

        // Published 1.0 raises no version warning, so the only dialog comes from the cleared
        // network; pressing its positive button must finish home.
        put("tracker/versionName", "1.0");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        home = home();
        assertEquals("Please check internet connectivity", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void inviteFriendsSharesAnEmployeeOrADriverText() {
        EmployeeHomeActivity home = home();
        String[] texts = new String[2];
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        // Round 0 presses the positive button and round 1 the negative. Each must open a share
        // chooser whose wrapped intent carries the app's name, and the two texts must differ, so
        // each answer picks its own message.
        for (int i = 0; i < 2; i++) {
            drawer(home, "Invite friends");
            assertEquals("Are you inviting an employee or driver?", dialogMessage());
            press(buttons[i]);
            Intent chooser = started();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            texts[i] = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(texts[i].contains("Office Ride Tracker"));
        }
        assertNotEquals(texts[0], texts[1]);
    }

    @Test
    public void logoutSignsOutAndReturnsToSignIn() {
        EmployeeHomeActivity home = home();
        drawer(home, "Logout");
        assertEquals("Do you want to logout?", dialogMessage());
        // Confirming must sign out and finish home. MainActivity then opens and, with no user,
        // asks for the sign-in action.
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(home.isFinishing());
        next(MainActivity.class);
        assertEquals("com.firebase.ui.auth.SIGN_IN", started().getAction());
    }
}
