/*
 * Exercises the employee's ride row, deleting a ride, finding a ride by code and joining it.
 * homeWithRide seeds driver d1, employee e1 and ride g1, plus any extra rides, and home() signs e1
 * in with a far-future expiry so the employee home opens. Tests build rows straight from that
 * screen's adapter and tap views inside them. The premium value, stored both in users/e1 and in
 * the premium preference, decides in these tests whether the call and attendance controls act or
 * only raise a Buy premium alert; the blocked flag gates tracking. Finding and joining go through
 * the add-ride menu item, then the join dialog into AddEmployeeActivity.
 */
package dorbevio.com.officeridetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9, 10 and 11: the employee's ride row, deleting a ride, finding a ride and joining it. */
public class RideTest extends AppTest {

    /** Driver d1 with ride g1 and any more rides, which employee e1 has joined; a returning, subscribed e1 at home. */
    private EmployeeHomeActivity homeWithRide(boolean premium, boolean blocked, String... moreRides) {
        // Both sides of the link are written: the two user records, the ride under its driver,
        // e1's member entry under the ride, and users/e1/groups mapping the ride id to its driver
        // id.
        put("users/d1", new User("Ravi", "driver", "999", true));
        put("users/e1", new User("Asha", "employee", "111", premium));
        put("groups/d1/g1", new Group("Morning", "desc", "A-B", "KA01", true));
        // The blocked argument lands in e1's member entry; pickup and drop both start true.
        put("groups/d1/g1/employees/e1", new Employee("Asha", "IT", "Main St", true, true, "111", "222", blocked));
        put("users/e1/groups/g1", "d1");
        // Extra rides reuse their id as both name and registration and are never blocked, so their
        // rows can be told apart by name.
        for (String gid : moreRides) {
            put("groups/d1/" + gid, new Group(gid, "desc", "A-B", gid, true));
            put("groups/d1/" + gid + "/employees/e1", new Employee("Asha", "IT", "Main St", true, true, "111", "222", false));
            put("users/e1/groups/" + gid, "d1");
        }
        return home(premium);
    }

    private EmployeeHomeActivity home(boolean premium) {
        // The far-future expiry passes the subscription check, and the premium preference is
        // stored in the same edit.
        prefs.edit().putString("expdate", "01/01/2099").putBoolean("premium", premium).apply();
        signedIn("e1", "Asha", "employee");
        return next(EmployeeHomeActivity.class);
    }

    /**
     * Binds row 0 straight from the adapter with no view to recycle, then idles so work posted
     * while binding has run before the test reads the row.
     */
    private static View row(GroupAdapter adapter, ListView list) {
        View row = adapter.getView(0, null, list);
        idle();
        return row;
    }

    /**
     * Idling after the click lets the resulting writes, dialogs and activity starts happen before
     * the test checks them.
     */
    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void premiumRowShowsDriverCallsSwitchesAndTracks() {
        EmployeeHomeActivity home = homeWithRide(true, false);
        // The driver's name and phone come from users/d1, not from the group row.
        View row = row(home.vehiclesArrayAdapter, home.vehiclesListView);
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.driverNameTextView)).getText().toString());
        assertEquals("Phone : 999", ((TextView) row.findViewById(R.id.phoneTextView)).getText().toString());

        tap(row, R.id.callphoneImageView);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:999", dial.getDataString());

        // Path of e1's member entry. Toggling pickup must clear only pickup while drop stays true
        // until its own switch is tapped.
        String me = "groups/d1/g1/employees/e1/";
        tap(row, R.id.attendancePickupSwitch);
        assertEquals(false, read(me + "pickup").getValue());
        assertEquals(true, read(me + "drop").getValue());
        tap(row, R.id.attendanceDropSwitch);
        assertEquals(false, read(me + "drop").getValue());

        // The track icon opens the map for this ride's driver, passed as the driverID extra.
        tap(row, R.id.actionImageView);
        Intent map = started();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("d1", map.getStringExtra("driverID"));
    }

    @Test
    public void nonPremiumAndBlockedRowOnlyAlerts() {
        // users/e1 says not premium, and after sign-in the static MainActivity.dbPremiumUser must
        // reflect that.
        EmployeeHomeActivity home = homeWithRide(false, true);
        assertFalse(MainActivity.dbPremiumUser);
        View row = row(home.vehiclesArrayAdapter, home.vehiclesListView);

        // Without premium, the call icon raises Buy premium and starts no dialer.
        tap(row, R.id.callphoneImageView);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buy premium", title(alert));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Each switch tap must raise a fresh Buy premium alert, checked with assertNotSame against
        // the previous one, and leave the switch checked. The reads after the loop confirm nothing
        // was written.
        for (int id : new int[] {R.id.attendancePickupSwitch, R.id.attendanceDropSwitch}) {
            tap(row, id);
            assertNotSame(alert, ShadowAlertDialog.getLatestAlertDialog());
            alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Buy premium", title(alert));
            assertTrue(((CompoundButton) row.findViewById(id)).isChecked());
        }
        assertEquals(true, read("groups/d1/g1/employees/e1/pickup").getValue());
        assertEquals(true, read("groups/d1/g1/employees/e1/drop").getValue());

        // A blocked member gets a Blocked alert from the track icon and no map is started.
        tap(row, R.id.actionImageView);
        assertEquals("Blocked", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void longPressDeletesRide() {
        // Three rides, so after one is deleted two remain and index 1 can still be bound.
        EmployeeHomeActivity home = homeWithRide(true, false, "g2", "g3");
        ListView list = home.vehiclesListView;
        GroupAdapter adapter = home.vehiclesArrayAdapter;
        // populateItems lays out the list's children, so getChildAt(0) is not null when passed to
        // the long-click listener.
        shadowOf(list).populateItems();
        idle();
        // The id is taken from the adapter instead of assuming g1 comes first.
        String gid = adapter.getItem(0).getId();
        // The long-click listener is called directly at position 0, then the confirm dialog's
        // positive button is pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting removes both of e1's links, the users entry and the member entry, but the ride
        // itself stays under the driver.
        assertFalse(read("users/e1/groups/" + gid).exists());
        assertFalse(read("groups/d1/" + gid + "/employees/e1").exists());
        assertTrue(read("groups/d1/" + gid).exists());
        // The adapter must shrink to two, and a newly bound row 1 must show the name of the item
        // now at index 1, so data and views agree after the removal.
        assertEquals(2, adapter.getCount());
        View second = adapter.getView(1, null, list);
        idle();
        assertEquals(adapter.getItem(1).getName(),
                ((TextView) second.findViewById(R.id.groupNameTextView)).getText().toString());
    }

    @Test
    public void rideWithoutMyEntryShowsOnlyItsName() {
        // e1 is linked to g1, but the ride has no member entry for e1.
        put("groups/d1/g1", new Group("Morning", "desc", "A-B", "KA01", true));
        put("users/e1/groups/g1", "d1");
        EmployeeHomeActivity home = home(true);
        View row = row(home.vehiclesArrayAdapter, home.vehiclesListView);
        assertEquals("Morning", ((TextView) row.findViewById(R.id.groupNameTextView)).getText().toString());
        // Without a member entry only the name shows; the attendance block is gone or invisible.
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.attendanceLinearLayout).getVisibility());
    }

    /** Home → add-ride action → the find screen. */
    private FindVehicleActivity findScreen() {
        // Reaches the find screen through the add-ride menu item, as a user would, instead of
        // opening it directly.
        EmployeeHomeActivity home = home(true);
        shadowOf(home).clickMenuItem(R.id.addVehicle);
        idle();
        return next(FindVehicleActivity.class);
    }

    /**
     * Types the code and runs the search, then returns null when no ride matched, or else the
     * first result's row.
     */
    private View find(FindVehicleActivity find, String code) {
        ((EditText) find.findViewById(R.id.gcodeEditText)).setText(code);
        find.findRide(null);
        idle();
        return find.groupsArrayAdapter.getCount() == 0 ? null : row(find.groupsArrayAdapter, find.groupsListView);
    }

    @Test
    public void findRideShowsSeatStatus() {
        put("groups/d1/g1", new Group("Morning", "desc", "A-B", "KA01", true));
        // g2's availability flag is false, so its row must read Full and hide the join icon.
        put("groups/d2/g2", new Group("Evening", "desc", "B-A", "KA02", false));
        FindVehicleActivity find = findScreen();

        View row = find(find, "g1");
        assertEquals("Morning", ((TextView) row.findViewById(R.id.groupNameTextView)).getText().toString());
        assertEquals("Available", ((TextView) row.findViewById(R.id.seatsAvailabilityValueTextView)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.actionImageView).getVisibility());

        row = find(find, "g2");
        // Searching g2 after g1 leaves exactly one row, so a new search replaces earlier results
        // instead of adding to them.
        assertEquals(1, find.groupsArrayAdapter.getCount());
        assertEquals("Full", ((TextView) row.findViewById(R.id.seatsAvailabilityValueTextView)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.actionImageView).getVisibility());
    }

    @Test
    public void findRideReportsMissingCodesAndInvites() {
        FindVehicleActivity find = findScreen();
        // With an empty database a miss reads "Group code not found"; with rides present but none
        // matching it reads "Invalid group code".
        assertNull(find(find, "g1"));
        assertEquals("Group code not found", toast());

        put("groups/d1/g1", new Group("Morning", "desc", "A-B", "KA01", true));
        put("groups/d2/g2", new Group("Evening", "desc", "B-A", "KA02", true));
        // The toast count rising by exactly one shows that a failed search gives a single message.
        int toasts = ShadowToast.shownToastCount();
        assertNull(find(find, "nope"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Invalid group code", toast());
        // A ride added later under the failed code must not appear, so a miss does not go on
        // picking up later changes.
        put("groups/d3/nope", new Group("Late", "desc", "C-D", "KA03", true));
        assertEquals(0, find.groupsArrayAdapter.getCount());

        assertNull(find(find, ""));
        assertEquals("Enter group code", toast());

        // Invite shares a SEND intent wrapped in a chooser. Its text is the invite-driver string,
        // a blank line, and then the store link string followed by the package name.
        click(find, R.id.inviteButton);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(find.getString(R.string.invitedriver_message) + "\n\n"
                + find.getString(R.string.playstore_link) + find.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void joinRideSavesEmployee() {
        put("groups/d1/g1", new Group("Morning", "desc", "A-B", "KA01", true));
        FindVehicleActivity find = findScreen();
        // Tapping join and confirming finishes the find screen and starts AddEmployeeActivity with
        // the ride's name, id and driver id. peekNextStartedActivity reads that intent without
        // consuming it, so next() can still open the screen.
        tap(find(find, "g1"), R.id.actionImageView);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(find.isFinishing());
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertEquals("Morning", intent.getStringExtra("gname"));
        assertEquals("g1", intent.getStringExtra("gid"));
        assertEquals("d1", intent.getStringExtra("driverID"));
        AddEmployeeActivity add = next(AddEmployeeActivity.class);

        // Three of the four fields are filled. The missing second phone must block saving: a
        // toast, no link written, and the save button still shown.
        int[] fields = {R.id.sclasssectionEditText, R.id.saddressEditText, R.id.phone1EditText};
        String[] values = {"IT", "Main St", "111"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) add.findViewById(fields[i])).setText(values[i]);
        }
        click(add, R.id.saveButton);
        assertEquals("Enter all details", toast());
        assertFalse(read("users/e1/groups/g1").exists());
        assertTrue(shown(add, R.id.saveButton));

        ((EditText) add.findViewById(R.id.phone2EditText)).setText("222");
        // With both phones set, saving writes the users link to d1 and the member entry. The name
        // matches the signed-in user, though the form never typed a name.
        click(add, R.id.saveButton);
        assertEquals("d1", read("users/e1/groups/g1").getValue());
        Employee e = read("groups/d1/g1/employees/e1").getValue(Employee.class);
        assertEquals("Asha", e.name);
        assertEquals("111", e.phone1);
        assertEquals("222", e.phone2);
        // A new member starts with pickup and drop on and is not blocked.
        assertTrue(e.pickup && e.drop && !e.blocked);
        assertTrue(add.isFinishing());
    }
}
