/*
 * Robolectric tests of the driver screens. Each test starts from AppTest's fresh database and
 * signs in as driver "d1", named Ravi, then works the screens the app itself opens. Each checks
 * both what is shown and what was written at the database paths. The helpers home and addGroup
 * chain screens through the intents the app really starts, so a wrong route fails in next(). The
 * group-id tests rely on the starting data, where tracker/lastGroupId reads 1000 before any save.
 */
package dorbevio.com.officeridetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 12 to 16: driver home, driver group row, add a group, add a vehicle, my vehicles. */
public class DriverTest extends AppTest {

    /**
     * MainActivity routes by the "driver" role in the prefs; next() fails unless the started
     * screen is DriverHomeActivity.
     */
    private DriverHomeActivity home() {
        signedIn("d1", "Ravi", "driver");
        return next(DriverHomeActivity.class);
    }

    private AddGroupActivity addGroup() {
        // The add action in the home's action bar is what opens the add-group screen.
        shadowOf(home()).clickMenuItem(R.id.addGroup);
        idle();
        return next(AddGroupActivity.class);
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(android.app.Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void homeListsOwnGroupsAndLongPressDeletesOne() {
        // The group is written before the home opens, because the list is loaded on resume.
        put("groups/d1/7", new Group("Morning", "To office", "A-B", "KA01", true));
        DriverHomeActivity home = home();
        assertEquals("Hello Ravi", text(home, R.id.nameTextView));
        ListView list = (ListView) home.findViewById(R.id.groupsListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Morning", ((TextView) row.findViewById(R.id.groupNameTextView)).getText().toString());

        // The long-press listener is called directly for row 0, and then the dialog's Yes is
        // pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(read("groups/d1/7").exists());
        // Zero rows and the empty message show that the screen reloaded after the delete
        // completed.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(shown(home, R.id.noGroupTextView));
        assertEquals("You haven't yet created any groups", text(home, R.id.noGroupTextView));
    }

    @Test
    public void addActionAndDrawerOpenTheirScreens() {
        DriverHomeActivity home = home();
        // With no groups, the empty message is set on the first load.
        assertEquals("You haven't yet created any groups", text(home, R.id.noGroupTextView));
        shadowOf(home).clickMenuItem(R.id.addGroup);
        idle();
        assertEquals(AddGroupActivity.class.getName(), started().getComponent().getClassName());
        String[][] entries = {{"Add group", AddGroupActivity.class.getName()},
                {"My vehicles", VehiclesActivity.class.getName()},
                {"My profile", ProfileActivity.class.getName()},
                {"Contact us", ContactusActivity.class.getName()},
                {"Help", HelpActivity.class.getName()}};
        // started() consumes each intent, so every drawer click is checked against the screen it
        // started itself.
        for (String[] entry : entries) {
            drawer(home, entry[0]);
            assertEquals(entry[0], entry[1], started().getComponent().getClassName());
        }
        // Logout only asks; nothing is signed out unless Yes is pressed.
        drawer(home, "Logout");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to logout?", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void driverRowSwitchesSeatsAndStartsTrip() {
        // The last constructor argument true makes the row start as "Available".
        put("groups/d1/7", new Group("Morning", "To office", "A-B", "KA01", true));
        DriverHomeActivity home = home();
        ListView list = (ListView) home.findViewById(R.id.groupsListView);
        View row = list.getAdapter().getView(0, null, list);
        TextView seats = (TextView) row.findViewById(R.id.seatAvailabilitySwitch);
        assertEquals("Available", seats.getText().toString());

        // Each click flips the label and writes savailability, so two clicks return it to true.
        seats.performClick();
        idle();
        assertEquals("Full", seats.getText().toString());
        assertEquals(false, read("groups/d1/7/savailability").getValue());
        seats.performClick();
        idle();
        assertEquals("Available", seats.getText().toString());
        assertEquals(true, read("groups/d1/7/savailability").getValue());

        row.findViewById(R.id.actionImageView).performClick();
        idle();
        android.content.Intent trip = started();
        assertEquals(StarttripActivity.class.getName(), trip.getComponent().getClassName());
        // The trip screen gets the group's key, "7", as its "gid" extra.
        assertEquals("7", trip.getStringExtra("gid"));
    }

    @Test
    public void addGroupListsVehiclesAndSavesUnderNextId() {
        put("vehicles/d1/KA01", new Vehicle("Van", "KA01", 6, "Raj", "111"));
        put("vehicles/d1/KA02", new Vehicle("Car", "KA02", 3, "Raj", "111"));
        AddGroupActivity add = addGroup();
        Spinner spinner = (Spinner) add.findViewById(R.id.vehiclesSpinner);
        assertEquals(2, spinner.getAdapter().getCount());
        // The spinner lists registration numbers in key order, which is why KA01 comes before
        // KA02.
        assertEquals("KA01", spinner.getAdapter().getItem(0));
        assertEquals("KA02", spinner.getAdapter().getItem(1));

        click(add, R.id.seatAvailabilitySwitch);
        assertEquals("Full", text(add, R.id.seatAvailabilitySwitch));
        click(add, R.id.seatAvailabilitySwitch);
        assertEquals("Available", text(add, R.id.seatAvailabilitySwitch));
        // Three clicks leave the switch at "Full", which is why savailability is saved as false
        // below.
        click(add, R.id.seatAvailabilitySwitch);

        type(add, R.id.gnameEditText, "Morning");
        type(add, R.id.gdescEditText, "To office");
        type(add, R.id.grouteEditText, "A-B");
        click(add, R.id.saveButton);
        // The counter moves from 1000 to 1001, the group is stored under that id, and the lock is
        // back to false.
        assertEquals(1001L, read("tracker/lastGroupId").getValue());
        assertEquals(false, read("tracker/locked").getValue());
        assertEquals("Morning", read("groups/d1/1001/name").getValue());
        assertEquals("To office", read("groups/d1/1001/desc").getValue());
        assertEquals("A-B", read("groups/d1/1001/route").getValue());
        assertEquals("KA01", read("groups/d1/1001/vregno").getValue());
        assertEquals(false, read("groups/d1/1001/savailability").getValue());
        assertTrue(add.isFinishing());
    }

    @Test
    public void addGroupNeedsAllFieldsAndWaitsForTheLock() {
        put("vehicles/d1/KA01", new Vehicle("Van", "KA01", 6, "Raj", "111"));
        // With the lock held, a complete save has to wait rather than take an id.
        put("tracker/locked", true);
        AddGroupActivity add = addGroup();
        type(add, R.id.gdescEditText, "To office");
        type(add, R.id.grouteEditText, "A-B");
        click(add, R.id.saveButton);
        // A missing name stops the save before any id is taken.
        assertEquals("Enter all details", toast());
        assertEquals(1000L, read("tracker/lastGroupId").getValue());

        type(add, R.id.gnameEditText, "Morning");
        click(add, R.id.saveButton);
        // All fields are filled but the lock is still held, so nothing is written and the screen
        // stays open.
        assertEquals(1000L, read("tracker/lastGroupId").getValue());
        assertFalse(read("groups/d1").exists());
        assertFalse(add.isFinishing());

        // Releasing the lock lets the waiting save go ahead: it takes id 1001, releases the lock
        // and finishes the screen.
        put("tracker/locked", false);
        assertEquals(1001L, read("tracker/lastGroupId").getValue());
        assertEquals(false, read("tracker/locked").getValue());
        assertEquals("Morning", read("groups/d1/1001/name").getValue());
        assertTrue(add.isFinishing());
    }

    @Test
    public void addVehicleSavesOrAsksForAllDetails() {
        ViewGroup vehicleRow = (ViewGroup) addGroup().findViewById(R.id.vehicleLinearLayout);
        // Clicks each Button in the vehicle row, which is how the add-vehicle screen is reached
        // from the add-group screen.
        for (int i = 0; i < vehicleRow.getChildCount(); i++) {
            if (vehicleRow.getChildAt(i) instanceof Button) vehicleRow.getChildAt(i).performClick();
        }
        AddVehicleActivity add = next(AddVehicleActivity.class);
        type(add, R.id.vnameEditText, "Van");
        type(add, R.id.seatsAvailableEditText, "6");
        click(add, R.id.saveButton);
        // Without a registration number, driver name and mobile, nothing is written under
        // vehicles/d1.
        assertEquals("Enter all details!!", toast());
        assertFalse(read("vehicles/d1").exists());

        type(add, R.id.vregnoEditText, "KA01");
        type(add, R.id.driverNameEditText, "Raj");
        type(add, R.id.driverMobileEditText, "111");
        click(add, R.id.saveButton);
        assertEquals("Van", read("vehicles/d1/KA01/name").getValue());
        assertEquals("KA01", read("vehicles/d1/KA01/regno").getValue());
        // Seats are stored as a number and read back as a Long.
        assertEquals(6L, read("vehicles/d1/KA01/seats_available").getValue());
        assertEquals("Raj", read("vehicles/d1/KA01/driver_name").getValue());
        assertEquals("111", read("vehicles/d1/KA01/driver_mobile").getValue());
        assertTrue(add.isFinishing());
    }

    @Test
    public void myVehiclesListsRowsOrSaysNoneFound() {
        DriverHomeActivity home = home();
        drawer(home, "My vehicles");
        VehiclesActivity none = next(VehiclesActivity.class);
        // With no vehicles the list's text view says so.
        assertEquals("No vehicles found", text(none, R.id.vehiclesListTextView));

        // The vehicle is added after the first visit, and the screen reads it afresh when opened
        // again.
        put("vehicles/d1/KA01", new Vehicle("Van", "KA01", 6, "Raj", "111"));
        drawer(home, "My vehicles");
        VehiclesActivity some = next(VehiclesActivity.class);
        // The message is hidden once there are rows to show.
        assertFalse(shown(some, R.id.vehiclesListTextView));
        ListView list = (ListView) some.findViewById(R.id.vehiclesListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Van", ((TextView) row.findViewById(R.id.vnameTextView)).getText().toString());
        assertEquals("KA01", ((TextView) row.findViewById(R.id.vregnoTextView)).getText().toString());
        assertEquals("6", ((TextView) row.findViewById(R.id.seatsTextView)).getText().toString());
    }
}
