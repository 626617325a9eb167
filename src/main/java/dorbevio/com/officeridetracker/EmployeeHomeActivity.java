/*
 * Shows an employee's home screen: a navigation drawer, an action-bar menu and a list of the rides
 * (groups) the signed-in user follows, read from Firebase Realtime Database. onCreate builds the
 * views and the database listeners once. Each onResume clears the list, runs a one-time
 * app-version check against tracker/versionName and reads users/<user id>/groups, whose entries
 * map a group id to a driver id. Each entry then triggers a one-time read of groups/<driver
 * id>/<group id>, and the resulting Group is appended to the adapter. A long press unsubscribes by
 * deleting both sides of that link, and drawer items open other screens, dialogs or sign-out.
 */
package dorbevio.com.officeridetracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class EmployeeHomeActivity extends AppCompatActivity {

    private ActionBar actionBar;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Both titles are set to the activity title in onCreate; the drawer toggle switches between
     * them when the drawer opens or closes.
     */
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Drawer entries come from a string array, and their exact texts are what the click switch in
     * onCreate matches on.
     */
    private String[] mDrawerMenuArray;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;

    private ProgressBar progressBar;
    private TextView noGroupTextView;
    public ListView vehiclesListView;
    /**
     * Backing list of the adapter below: adapter add and clear change it, and a delete removes a
     * Group from it directly before notifying the adapter.
     */
    public ArrayList<Group> vehiclesArrayList;
    public GroupAdapter vehiclesArrayAdapter;
    private HashMap<String, HashMap> vehiclesHashMap;
    /**
     * Latest value of users/<user id>/groups, mapping group id to driver id; written by the
     * subscription listener and read by the group listener to fill each Group's driver_uid.
     */
    private HashMap<String, String> groupsHashMap;

    private DatabaseReference trackerDatabaseReference;
    /**
     * Recreated on every check_app_version call and passed to a single-value read, so no listener
     * stays attached.
     */
    private ValueEventListener versionNameValueEventListener;

    private DatabaseReference subscribedGroupDatabaseReference;
    private DatabaseReference groupDatabaseReference;
    /**
     * Both listeners are created once in onCreate and reused for every read started from onResume.
     */
    private ValueEventListener subscribedGroupvalueEventListener, vehiclesValueEventListener;
    private ChildEventListener vehiclesChildEventListener;

    /**
     * Kept in a field so the version listener can read versionName when the database answers
     * later.
     */
    private PackageInfo packageInfo;

    /**
     * Asks whether the invitee is an employee or a driver and opens a share chooser with a
     * plain-text message for that role; both messages end with a store link built from this app's
     * package name. Any exception while building or showing the dialog is only logged.
     */
    public void inviteDriver() {
        try {
            AlertDialog alertDialog =
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("Invite")
                            .setMessage("Are you inviting an employee or driver?")
                            .setPositiveButton("Employee", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent employeeIntent = new Intent(Intent.ACTION_SEND);
                                    employeeIntent.setType("text/plain");
                                    employeeIntent.putExtra(Intent.EXTRA_SUBJECT, "Install Office Ride Tracker app");
                                    String strShareMessage = "\nHey, Don't waste time waiting for the office ride at pickup location & avoid inconveniences. Many more features. Install Office Ride Tracker app\n\n";
                                    strShareMessage = strShareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName();
                                    employeeIntent.putExtra(Intent.EXTRA_TEXT, strShareMessage);
                                    startActivity(Intent.createChooser(employeeIntent, "Share via"));
                                }
                            })
                            .setNegativeButton("Driver", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Intent driverIntent = new Intent(Intent.ACTION_SEND);
                                    driverIntent.setType("text/plain");
                                    driverIntent.putExtra(Intent.EXTRA_SUBJECT, "Install Office Ride Tracker app");
                                    String strShareMessage = "\nHey, Help employees to track your vehicle. You both save time & avoid inconveniences. Many more features. Install Office Ride Tracker app\n\n";
                                    strShareMessage = strShareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName();
                                    driverIntent.putExtra(Intent.EXTRA_TEXT, strShareMessage);
                                    startActivity(Intent.createChooser(driverIntent, "Share via"));
                                }
                            })
                            .show();
            // The dialog buttons exist only once show() has run, so they are recoloured
            // afterwards.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorGreenDark));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGreenDark));
        } catch (Exception e) {
            Log.d("orion:FindVehicleAct", "Exception " + e.toString());
        }

    }

    /**
     * Asks for confirmation, then signs out through AuthUI; only a successful sign-out leaves for
     * MainActivity, otherwise a toast is shown and the screen stays.
     */
    public void logOut() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm Logout")
                .setMessage("Do you want to logout?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AuthUI.getInstance()
                                .signOut(EmployeeHomeActivity.this)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                            startActivity(mainIntent);
                                            finish();        // Makes sure it cant go back here.
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Unable to Log Out !", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton("No", null)
                .show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRedDark));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGreenDark));
    }

    public void my_profile() {
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        startActivity(profileIntent);
    }

    public void contactUs() {
        Intent contactIntent = new Intent(this, ContactusActivity.class);
        startActivity(contactIntent);
    }

    public void userGuide() {
        Intent helpIntent = new Intent(this, HelpActivity.class);
        startActivity(helpIntent);
    }

    /**
     * Opens the vehicle search screen; the drawer's "Add ride" entry and addRide both come here,
     * while the action-bar item starts the same activity directly.
     */
    public void add_vehicle() {
        Intent vehicleIntent = new Intent(this, FindVehicleActivity.class);
        startActivity(vehicleIntent);
    }
    /**
     * The View argument is not used; it only gives the method the signature a click handler needs.
     */
    public void addRide(View view) {
        add_vehicle();
    }

    /**
     * Reads the installed versionName, then asks the database once for tracker/versionName and
     * blocks the app with a dialog when the installed version is lower.
     */
    private void check_app_version() {
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Versions are compared part by part as numbers, so "1.10" counts above "1.9". A
            // versionName that is not a number throws and is caught below, and then no check is
            // made.
            final Float versionName = Float.parseFloat(packageInfo.versionName);
            Log.i("orion:ParentHomeAct", "This app's versionName: " + versionName);

            versionNameValueEventListener = new ValueEventListener() {
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.i("orion:ParentHomeAct", "check_app_version(): " + String.valueOf(dataSnapshot.getChildrenCount()));
                    // orderByKey().equalTo("versionName") returns the tracker node holding only
                    // that child, so this loop runs at most once.
                    for (DataSnapshot state : dataSnapshot.getChildren()) {
                        // This parsed value is only logged; the decision below compares the raw
                        // strings with compareVersions.
                        final Float requiredVersionName = Float.parseFloat(state.getValue().toString());
                        Log.i("orion:ParentHomeAct", "requiredVersionName: " + requiredVersionName);

                        //Check versionName with Firebase versionName
                        if (compareVersions(packageInfo.versionName, state.getValue().toString()) >= 0) {
                            Log.i("orion:ParentHomeAct", "Required app version is being used.");
                        } else {
                            Log.i("orion:ParentHomeAct", "versionName not matching with requiredVersionName...Exiting");
                            // The dialog cannot be dismissed by back or an outside tap, and its
                            // only button finishes this activity.
                            new AlertDialog.Builder(EmployeeHomeActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Oops...Something wrong!")
                                    .setMessage("Please update app to latest version")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show().getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRedDark));
                        }
                    }
                }

                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // A single-value read fires once per call, so each onResume performs one fresh check.
            trackerDatabaseReference.orderByKey().equalTo("versionName").addListenerForSingleValueEvent(versionNameValueEventListener);
        } catch (Exception e) {
            Log.i("orion:ParentHomeAct", "ERROR: Unable to find versionName: "+ e.toString());
        }
    }

    /**
     * Compares two dotted version names part by part as numbers; a missing part counts as 0.
     */
    private static int compareVersions(String version, String otherVersion) {
        // Example: "2" against "2.0.1" splits into [2] and [2,0,1]; parts 0 and 1 match (a missing
        // 0 against 0), and at index 2 the 0 against 1 returns -1. A part that is not an integer
        // makes Integer.parseInt throw.
        String[] parts = version.split("\\."), otherParts = otherVersion.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
            if (part != otherPart) {
                // Only the sign is returned, -1 or 1, never the size of the difference.
                return part < otherPart ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_employee_home);
        Log.d("orion:ParentHomeAct", "In onCreate()...");
        //Invoke toolbar
        actionBar = getSupportActionBar();
        progressBar = findViewById(R.id.progressBar);

        TextView nameTextView = findViewById(R.id.nameTextView);
        // The name comes from a static field on MainActivity, which is read once here and not
        // refreshed on resume.
        nameTextView.setText("Hello " + MainActivity.dbDisplayName);

        SharedPreferences sharedPreferences = getSharedPreferences("dorbevio.com.officeridetracker", Context.MODE_PRIVATE);
        // The stored role falls back to an empty string when the key is absent, and here it is
        // only logged.
        final String sp_userrole = sharedPreferences.getString("userrole", "");
        Log.d("orion:ParentHomeAct", "sp_userrole : " + sp_userrole);

        mTitle = mDrawerTitle = getTitle();
        mDrawerMenuArray = getResources().getStringArray(R.array.parent_navigation_array);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerListView = findViewById(R.id.left_drawer);

        //Fill navigation entries
        mDrawerListView.setAdapter(
                new ArrayAdapter<String>(this,
                        R.layout.support_simple_spinner_dropdown_item, mDrawerMenuArray));


        // Each click is routed by the text of the clicked row; the cast relies on every row being
        // a TextView, as the simple item layout above gives.
        mDrawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("orion:ParentHomeAct", "Navigation menu clicked at position: " + String.valueOf(position) + view.toString());
                String navigateTo = ((TextView) view).getText().toString();

                // Labels must match the drawer array texts exactly; any other text reaches the
                // default branch and does nothing but log.
                switch (navigateTo) {
                    case "Add ride":
                        add_vehicle();
                        break;
                    case "My profile":
                        my_profile();
                        break;
                    case "Invite friends":
                        inviteDriver();
                        break;
                    case "Contact us":
                        contactUs();
                        break;
                    case "Help":
                        userGuide();
                        break;
                    case "Logout":
                        logOut();
                        break;
                    default:
                        Log.i("orion:ParentHomeAct", "No action defined for the clicked item in navigation menu!");
                }
                // The drawer closes after every click, including ones with no action.
                mDrawerLayout.closeDrawer(Gravity.START);     //Close drawer after page redirection
            }
        });

        //Bind the toolbar
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            // Closing or opening the drawer resets the action-bar title and rebuilds the options
            // menu, which makes onPrepareOptionsMenu hide or show the add item.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                actionBar.setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                actionBar.setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        // The toggle receives drawer slide and state events from here, which drives the icon and
        // the two overrides above.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Set here so it exists before onResume first calls check_app_version, since onCreate
        // always runs before onResume.
        trackerDatabaseReference = MainActivity.firebaseDatabase.getReference().child("tracker");

        //Handle group
        noGroupTextView = findViewById(R.id.noGroupTextView);
        vehiclesListView = findViewById(R.id.vehiclesListView);
        vehiclesArrayList = new ArrayList<>();
        // The adapter wraps vehiclesArrayList itself, so changes made through the adapter and
        // direct edits to the list hit the same data.
        vehiclesArrayAdapter = new GroupAdapter(this, R.layout.group_layout, vehiclesArrayList);
        vehiclesListView.setAdapter(vehiclesArrayAdapter);

        groupDatabaseReference = MainActivity.firebaseDatabase.getReference().child("groups");
        // The path uses the static user id from MainActivity, which must be set before this screen
        // is created.
        subscribedGroupDatabaseReference = MainActivity.firebaseDatabase.getReference().child("users").child(MainActivity.dbUserId).child("groups");
        // Handles users/<user id>/groups: on data it shows the list and starts one group read per
        // subscription; with no data it shows the empty message.
        subscribedGroupvalueEventListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(3);
                //Check if any record available
                if (dataSnapshot.exists()) {
                    if (vehiclesListView.getVisibility() != View.VISIBLE) {
                        vehiclesListView.setVisibility(View.VISIBLE);
                        noGroupTextView.setVisibility(View.GONE);
                    }
                    // Each value is read as the driver id that owns the group, which picks the
                    // node to read under groups.
                    groupsHashMap = ((HashMap<String, String>) dataSnapshot.getValue());
                    Log.d("orion:ParentHomeAct", "Groups for this school: " + groupsHashMap.toString());
                    for (String groupID : groupsHashMap.keySet()) {
                        String driver_userid = groupsHashMap.get(groupID);
                        // The group listener field is read when this callback runs, not when it
                        // was built; it is assigned further down in onCreate, before onResume
                        // starts any read. Each read answers on its own, and rows are appended in
                        // the order the answers arrive.
                        groupDatabaseReference.child(driver_userid).child(groupID).addListenerForSingleValueEvent(vehiclesValueEventListener);
                    }
                } else {
                    // On empty data the list visibility is left as it was; the message is shown
                    // again in case an earlier resume hid it.
                    noGroupTextView.setText("You haven't yet added any rides to track");
                    noGroupTextView.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(5);
                progressBar.setVisibility(View.INVISIBLE);
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // Turns one groups/<driver id>/<group id> snapshot into a Group row, or warns with a toast
        // when that node no longer exists.
        vehiclesValueEventListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(3);
                if (dataSnapshot.exists()) {
                    // The snapshot key is the group id, because the read was made on
                    // child(groupID).
                    String driver_uid = groupsHashMap.get(dataSnapshot.getKey());
                    Group group = dataSnapshot.getValue(Group.class);
                    // The id, driver and subscribed flag are filled from the path and the
                    // subscription map rather than from the stored group data.
                    group.id = dataSnapshot.getKey();
                    group.driver_uid = driver_uid;
                    group.isSubscribed = true;

                    Log.d("orion:ParentHomeAct", "Adding group: id=" + group.id.toString() + " driver_uid=" + driver_uid);
                    vehiclesArrayAdapter.add(group);
                } else {
                    // Reached when the user's subscription still lists a group whose node under
                    // groups is gone.
                    Log.d("orion:ParentHomeAct", "Group not found");
                    Toast.makeText(getApplicationContext(), "A ride was deleted by driver", Toast.LENGTH_SHORT).show();
                }
                progressBar.setProgress(5);
                progressBar.setVisibility(View.INVISIBLE);
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        };

        vehiclesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Long press asks to delete the ride, then unsubscribes the user from that group in
            // the database and removes the row.
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                final Group group = (Group) adapterView.getItemAtPosition(position);
                String gname = group.getName();
                String regno = group.getVregno();
                // Captured as finals for the async callbacks below. The row is later removed as
                // this Group object, so a list rebuilt in the meantime loses no other row.
                final String gid = group.getId();
                final String driver_uid = group.getDriver_uid();
                Log.d("orion:ParentHomeAct", "Long clicked group: " + gname + " id: " + gid);

                AlertDialog alertDialog = new AlertDialog.Builder(EmployeeHomeActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Confirm")
                        .setMessage("Do you want to delete the ride " + regno + "?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The user's subscription is removed first; only when that
                                // succeeds is the row dropped locally and the user's entry under
                                // the group's employees removed. If that second delete fails, the
                                // row is already gone and "Unable to delete" is shown.
                                subscribedGroupDatabaseReference.child(gid).removeValue()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    vehiclesArrayList.remove(group);
                                                    // The rows below this one move up a position,
                                                    // so every cached row is dropped and rebuilt.
                                                    vehiclesArrayAdapter.myGroupsViews.clear();
                                                    vehiclesArrayAdapter.notifyDataSetChanged();
                                                    groupDatabaseReference.child(driver_uid).child(gid).child("employees").child(MainActivity.dbUserId).removeValue()
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (task.isSuccessful()) {
                                                                        Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        Toast.makeText(getApplicationContext(), "Unable to delete", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            });
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Unable to delete", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorGreenDark));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                // Returning true consumes the long press, so no ordinary click is delivered for
                // it.
                return true;
            }
        });
    }

    /**
     * Runs on each return to the screen, so the list is rebuilt from the database every time
     * rather than kept from the last visit.
     */
    protected void onResume() {
        super.onResume();
        //Display exit message if the app was flagged to exit
        if (MainActivity.exitApp) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Oops...Something wrong!")
                    .setMessage(MainActivity.exitMessage)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show().getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRedDark));
        }
        check_app_version();

        // Clearing before the new read keeps rows from being duplicated across resumes, since
        // every answer only appends.
        vehiclesArrayAdapter.clear();
        // The adapter's myGroupsViews is emptied together with its rows.
        vehiclesArrayAdapter.myGroupsViews.clear();
        progressBar.setProgress(1);

        // One-shot read, so the list does not change live; it refreshes only on the next resume.
        subscribedGroupDatabaseReference.addListenerForSingleValueEvent(subscribedGroupvalueEventListener);
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.i("orion:ParentHomeAct", "In onDestroy()...");

    }

    protected void onPause() {
        super.onPause();

    }

    /**
     * The drawer toggle gets the item first, which is how the home icon opens and closes the
     * drawer; otherwise the add item opens the vehicle search and any other id goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        Intent vehicleIntent;
        Log.i("orion:ParentHomeAct", "In onOptionsItemSelected()...");
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.addVehicle:
                    vehicleIntent = new Intent(this, FindVehicleActivity.class);
                    startActivity(vehicleIntent);
                    break;
                default:
                    returnVal = super.onOptionsItemSelected(item);
            }
        }
        return returnVal;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the action-bar menu that holds the add-vehicle item used by
        // onOptionsItemSelected and onPrepareOptionsMenu.
        menuInflater.inflate(R.menu.employee_menu_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's icon with the drawer state once the activity has restored it, so a
        // drawer left open shows the matching icon.
        actionBarDrawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Passes configuration changes on so the toggle can refresh its drawable.
        actionBarDrawerToggle.onConfigurationChanged(configuration);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the add item while the drawer is open; invalidateOptionsMenu in the toggle
        // callbacks makes this run again on each open and close.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerListView);
        menu.findItem(R.id.addVehicle).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

}
