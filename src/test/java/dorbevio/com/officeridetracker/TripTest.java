package dorbevio.com.officeridetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Jobs 17, 18 and 19: the driver's current trip, its employee rows, and tracking on the map. */
public class TripTest extends AppTest {

    /**
     * Only the last flag hides an employee from the trip list. BALA, whose last flag is true, is
     * left out, while Chitra, who is listed, shares BALA's true fifth flag but has false last. The
     * sixth and seventh arguments are the numbers that callphone1 and callphone2 dial.
     */
    private static final Employee ASHA = new Employee("Asha", "E7", "X", true, false, "111", "222", false);
    private static final Employee BLOCKED_BALA = new Employee("Bala", "E8", "Y", true, true, "333", "444", true);

    /** Driver d1 on the trip screen of group 1001 with these employees as e1, e2, ..., location granted. */
    private StarttripActivity trip(Employee... employees) {
        put("users/d1", new User("Ravi", "driver", "999", true));
        put("groups/d1/1001", new Group("Morning", "9 am", "A-B", "KA01", true));
        // Employees are keyed e1, e2, ... in argument order, and the trip list keeps that order,
        // less any it hides.
        for (int i = 0; i < employees.length; i++) {
            put("groups/d1/1001/employees/e" + (i + 1), employees[i]);
        }
        // Both location permissions are granted before the screens open, so the trip screen is
        // registered for updates right after trip() returns.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        signedIn("d1", "Ravi", "driver");
        DriverHomeActivity home = next(DriverHomeActivity.class);
        ListView groups = home.findViewById(R.id.groupsListView);
        // populateItems makes the ListView build its rows, so getChildAt(0), the first group's
        // row, is not null.
        shadowOf(groups).populateItems();
        groups.getChildAt(0).findViewById(R.id.actionImageView).performClick();
        idle();
        return next(StarttripActivity.class);
    }

    /** A fix from the activity's provider, more than its 5 s minimum interval after the last. */
    private static void fix(StarttripActivity trip, double lat, double lng) {
        // Six seconds of looper time also advance SystemClock, so each fix lands past the 5 s gap,
        // and the elapsed-realtime stamp is taken after that advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location location = new Location(trip.locationProvider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(trip.locationManager).simulateLocation(location);
        idle();
    }

    private static String map(MapsActivity maps) {
        return ((TextView) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView())
                .getText().toString();
    }

    @Test
    public void tripListsEmployeesAndSharesEachFixUntilSwitchedOff() {
        StarttripActivity trip = trip(ASHA, BLOCKED_BALA);
        ListView list = trip.findViewById(R.id.studentListView);
        // There is one row for two employees, because BALA is left out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Asha", ((Employee) list.getAdapter().getItem(0)).name);
        assertFalse(shown(trip, R.id.studentsListTextView));
        assertTrue(((Checkable) trip.findViewById(R.id.locationSharingSwitch)).isChecked());

        fix(trip, 12.5, 77.25);
        assertEquals(12.5, read("location/d1/lat").getValue(Double.class), 1e-9);
        assertEquals(77.25, read("location/d1/lng").getValue(Double.class), 1e-9);
        assertNotNull(read("location/d1/updatedon").getValue());

        // Switching sharing off must stop writes, so the later fix leaves lat at 12.5.
        click(trip, R.id.locationSharingSwitch);
        fix(trip, 13.0, 78.0);
        assertEquals(12.5, read("location/d1/lat").getValue(Double.class), 1e-9);
    }

    @Test
    public void tripSharesTheCodeOpensTheMapAndConfirmsExit() {
        StarttripActivity trip = trip(ASHA, BLOCKED_BALA);
        // Sharing asks first, and only the positive button starts a chooser wrapping a send intent
        // whose text holds the group id.
        shadowOf(trip).clickMenuItem(R.id.shareGroup);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1001"));

        click(trip, R.id.mapImageView);
        Intent maps = started();
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        assertEquals("d1", maps.getStringExtra("driverID"));

        // With employees listed, back shows "Confirm exit", and the activity finishes only on its
        // positive button.
        trip.onBackPressed();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm exit", shadowOf(confirm).getTitle().toString());
        assertFalse(trip.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(trip.isFinishing());
    }

    @Test
    public void emptyGroupSaysNooneAndLeavesWithoutAsking() {
        StarttripActivity trip = trip();
        assertEquals("Noone subscribed to this group yet", text(trip, R.id.studentsListTextView));
        assertTrue(shown(trip, R.id.studentsListTextView));
        // The latest dialog is taken before back, so equality afterwards proves that back opened
        // no new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        trip.onBackPressed();
        idle();
        assertTrue(trip.isFinishing());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void employeeRowDialsEitherPhoneAndBlocksOnConfirm() {
        StarttripActivity trip = trip(ASHA, BLOCKED_BALA,
                new Employee("Chitra", "E9", "Z", true, true, "555", null, false));
        ListView list = trip.findViewById(R.id.studentListView);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        row.findViewById(R.id.callphone1ImageView).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:111", dial.getDataString());
        row.findViewById(R.id.callphone2ImageView).performClick();
        assertEquals("tel:222", started().getDataString());
        // Row 1 is Chitra, since BALA is hidden, and her null second phone dials the bare "tel:".
        list.getChildAt(1).findViewById(R.id.callphone2ImageView).performClick();
        assertEquals("tel:", started().getDataString());

        row.findViewById(R.id.blockImageButton).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        // Blocking writes blocked true under e1, and a row view built anew for position 0 is GONE.
        assertEquals(Boolean.TRUE, read("groups/d1/1001/employees/e1/blocked").getValue());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).getVisibility());
    }

    @Test
    public void rotatedTripStopsTheOldScreensUpdates() {
        StarttripActivity trip = trip(ASHA);
        assertTrue(shadowOf(trip.locationManager).getRequestLocationUpdateListeners().contains(trip));
        // recreate builds a new instance, and the old one must no longer be a location listener.
        trip.recreate();
        idle();
        assertFalse(shadowOf(trip.locationManager).getRequestLocationUpdateListeners().contains(trip));
    }

    @Test
    public void mapFollowsTheSharingDriver() {
        StarttripActivity trip = trip(ASHA, BLOCKED_BALA);
        fix(trip, 12.5, 77.25);
        click(trip, R.id.mapImageView);
        MapsActivity maps = next(MapsActivity.class);
        assertFalse(shown(maps, R.id.noLocationTextView));
        assertEquals(1, map(maps).split("\n").length);
        assertTrue(map(maps), map(maps).endsWith(": 12.5, 77.25"));

        // A second fix reaches the open map and still gives one line at the new position, so the
        // old marker is replaced, not joined; 13.0 prints that way because it is a double.
        fix(trip, 13.0, 78.5);
        assertEquals(1, map(maps).split("\n").length);
        assertTrue(map(maps), map(maps).endsWith(": 13.0, 78.5"));
    }

    @Test
    public void employeeRideMapSaysWhenDriverSharedNothing() {
        put("users/d1", new User("Ravi", "driver", "999", true));
        put("users/e1", new User("Asha", "employee", "111", true));
        put("groups/d1/1001", new Group("Morning", "9 am", "A-B", "KA01", true));
        put("groups/d1/1001/employees/e1", ASHA);
        put("users/e1/groups/1001", "d1");
        prefs.edit().putString("expdate", "01/01/2099").apply();
        signedIn("e1", "Asha", "employee");
        EmployeeHomeActivity home = next(EmployeeHomeActivity.class);
        ListView rides = home.findViewById(R.id.vehiclesListView);
        shadowOf(rides).populateItems();
        rides.getChildAt(0).findViewById(R.id.actionImageView).performClick();
        idle();
        MapsActivity maps = next(MapsActivity.class);
        assertTrue(shown(maps, R.id.noLocationTextView));
        assertEquals("Driver has not shared the location yet", text(maps, R.id.noLocationTextView));
        assertEquals("", map(maps));
        assertNull(read("location/d1").getValue());
    }
}
