/*
 * Shows the signed-in driver's groups, read from groups/<dbUserId>, and a navigation drawer that
 * leads to the driver's other screens. onCreate only wires things up: the views, the drawer and
 * its toggle, the group adapter, and a one-shot database listener. It loads nothing itself.
 * onResume calls load_groups, which empties the adapter and reads the groups once more, so the
 * list is rebuilt each time the screen comes back to the front, for example after an opened screen
 * finishes. A long press asks whether to delete a group and reloads once the delete succeeds. The
 * drawer toggle is fed the menu clicks, the post-create sync and configuration changes, so its
 * icon stays in step with the drawer.
 */
package dorbevio.com.officeridetracker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The driver's home: the driver's own groups from groups/<dbUserId>, each with its seat switch and
 * start-trip action, and the drawer with the driver's menu.
 */
public class DriverHomeActivity extends AppCompatActivity {

    /**
     * The toggle and drawer fields are set once in onCreate and read again by the menu callbacks
     * and lifecycle overrides further down.
     */
    private ActionBar actionBar;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;

    private ProgressBar progressBar;
    private TextView noGroupTextView;
    public ListView groupsListView;
    /**
     * Backs groupsArrayAdapter; rows reach this list only through the adapter's add and clear
     * calls in load_groups and its listener.
     */
    public ArrayList<Group> groupsArrayList;
    public GroupAdapter groupsArrayAdapter;

    /**
     * Points at groups/<dbUserId> for the whole life of the activity; load_groups reads it and the
     * long-press delete removes children of it.
     */
    private DatabaseReference groupDatabaseReference;
    /**
     * One listener object is reused for every load, because each load is a single-value read
     * rather than a lasting subscription.
     */
    private ValueEventListener groupsValueEventListener;

    /**
     * Signs out only after the user confirms; "No" just closes the dialog.
     */
    public void logOut() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm Logout")
                .setMessage("Do you want to logout?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AuthUI.getInstance()
                                .signOut(DriverHomeActivity.this)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            // MainActivity is opened and this screen finished, so
                                            // Back after logging out cannot return to the driver
                                            // home.
                                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Unable to Log Out !", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton("No", null)
                .show();
        // AlertDialog creates its buttons only when shown, so the colours are set after show().
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRedDark));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGreenDark));
    }

    /**
     * Opens the screen on top without finishing this one, so Back returns here and onResume
     * reloads the groups.
     */
    public void open(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    /**
     * Lists the groups afresh, so rows and their cached views follow the database.
     */
    private void load_groups() {
        // Both the rows and the adapter's cached row views are cleared first; without this, every
        // resume would append the same groups again.
        groupsArrayAdapter.clear();
        groupsArrayAdapter.myGroupsViews.clear();
        // The bar stays visible until onDataChange hides it.
        progressBar.setVisibility(View.VISIBLE);
        // A single read: later changes in the database show up only on the next load_groups call.
        groupDatabaseReference.addListenerForSingleValueEvent(groupsValueEventListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_home);
        Log.d("orion:DriverHomeAct", "In onCreate()...");
        actionBar = getSupportActionBar();
        progressBar = findViewById(R.id.progressBar);

        TextView nameTextView = findViewById(R.id.nameTextView);
        // Greets with the display name held statically by MainActivity, e.g. "Hello Ravi".
        nameTextView.setText("Hello " + MainActivity.dbDisplayName);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerListView = findViewById(R.id.left_drawer);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(this,
                R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.driver_navigation_array)));
        mDrawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Matching is done on the row's shown text, so the labels in
                // driver_navigation_array must equal these case strings exactly. A label that
                // differs falls to default and is only logged.
                String navigateTo = ((TextView) view).getText().toString();
                Log.i("orion:DriverHomeAct", "Navigation menu clicked: " + navigateTo);
                switch (navigateTo) {
                    case "Add group":
                        open(AddGroupActivity.class);
                        break;
                    case "My vehicles":
                        open(VehiclesActivity.class);
                        break;
                    case "My profile":
                        open(ProfileActivity.class);
                        break;
                    case "Contact us":
                        open(ContactusActivity.class);
                        break;
                    case "Help":
                        open(HelpActivity.class);
                        break;
                    case "Logout":
                        logOut();
                        break;
                    default:
                        Log.i("orion:DriverHomeAct", "No action defined for the clicked item in navigation menu!");
                }
                // The drawer closes after any item, Logout included; the logout dialog stays on
                // screen.
                mDrawerLayout.closeDrawer(Gravity.START);
            }
        });

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            // The add action is shown or hidden with the drawer state.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        // Registering the toggle as the drawer listener is what makes its onDrawerOpened and
        // onDrawerClosed overrides run.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        // Together with the toggle, these make the home button show and work as the drawer icon.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        noGroupTextView = findViewById(R.id.noGroupTextView);
        groupsListView = findViewById(R.id.groupsListView);
        groupsArrayList = new ArrayList<>();
        groupsArrayAdapter = new GroupAdapter(this, R.layout.group_layout, groupsArrayList);
        groupsListView.setAdapter(groupsArrayAdapter);

        // Built once from the static user id, so it assumes MainActivity has set dbUserId before
        // this screen is created.
        groupDatabaseReference = MainActivity.firebaseDatabase.getReference().child("groups").child(MainActivity.dbUserId);
        groupsValueEventListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                // exists() is false when the driver has no groups left, including right after the
                // last one is deleted and the list reloads.
                if (dataSnapshot.exists()) {
                    groupsListView.setVisibility(View.VISIBLE);
                    noGroupTextView.setVisibility(View.GONE);
                    for (DataSnapshot groupSnapshot : dataSnapshot.getChildren()) {
                        // The id and the driver are not part of the stored group, so they come from
                        // the path.
                        Group group = groupSnapshot.getValue(Group.class);
                        group.id = groupSnapshot.getKey();
                        group.driver_uid = MainActivity.dbUserId;
                        // Each child becomes one row, e.g. groups/d1/7 gives a Group with id "7"
                        // and driver_uid "d1".
                        groupsArrayAdapter.add(group);
                    }
                } else {
                    groupsListView.setVisibility(View.GONE);
                    noGroupTextView.setText("You haven't yet created any groups");
                    noGroupTextView.setVisibility(View.VISIBLE);
                }
                // Runs in both branches, so the bar is hidden whether or not groups were found.
                progressBar.setVisibility(View.INVISIBLE);
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        };

        groupsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                Group group = (Group) adapterView.getItemAtPosition(position);
                // Kept final so the dialog and delete callbacks below can use it after this method
                // returns.
                final String gid = group.getId();
                Log.d("orion:DriverHomeAct", "Long clicked group: " + group.getName() + " id: " + gid);

                AlertDialog alertDialog = new AlertDialog.Builder(DriverHomeActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Confirm")
                        .setMessage("Do you want to delete the group " + group.getName() + "?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes only the child groups/<dbUserId>/<gid>; the list is not
                                // changed until the write completes.
                                groupDatabaseReference.child(gid).removeValue()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
                                                    // Reloading after the delete updates the rows and,
                                                    // once nothing is left, shows the empty message.
                                                    load_groups();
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
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list on every return to this screen.
        load_groups();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.driver_menu_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The add action is hidden while the drawer is open.
        menu.findItem(R.id.addGroup).setVisible(!mDrawerLayout.isDrawerOpen(mDrawerListView));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first look, so the home button opens or closes the drawer instead of
        // reaching the checks below.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.addGroup) {
            open(AddGroupActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the drawer icon match whether the drawer was left open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The toggle re-reads its resources on rotation and similar changes.
        actionBarDrawerToggle.onConfigurationChanged(configuration);
    }
}
