/*
 * Lets a user create a ride group with a name, description, route, chosen vehicle and seat
 * availability, and gives the group a new numeric id. onResume loads the user's vehicles into the
 * spinner, and the add-vehicle button opens a screen whose new vehicle appears when this one
 * resumes. saveGroup validates the form and waits for the shared "locked" flag under /tracker to
 * read false. It then sets the flag true, reads and increments lastGroupId, releases the flag and
 * writes the group under groups/<user id>/<new id>. onDestroy detaches a save that is still
 * waiting for the flag.
 */
package dorbevio.com.officeridetracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AddGroupActivity extends AppCompatActivity {
    private EditText gnameEditText;
    private EditText gdescEditText;
    private EditText grouteEditText;
    private SwitchCompat seatAvailabilitySwitch;
    private LinearLayout vehicleLinearLayout;
    private TextView noVehicleTextView;
    private Button saveButton;
    private Spinner vehiclesSpinner;
    private TextView plsWaitTextView;
    private DatabaseReference groupDatabaseReference;
    private DatabaseReference vehiclesDatabaseReference;
    private DatabaseReference mtrackerDatabaseReference;
    private ValueEventListener vehiclesValueEventListener;
    private ValueEventListener lastGroupIdValueEventListener;
    /**
     * The listener that waits for the lock. It is kept in a field so it can be detached once the
     * lock is taken or when the screen is destroyed.
     */
    private ChildEventListener groupTokenListener;
    private ArrayAdapter vehiclesArrayAdapter;
    private ArrayList<String> vehiclesArrayList;
    /**
     * Maps registration number to vehicle data and is refilled by the vehicles listener on each
     * load.
     */
    private HashMap<String, HashMap> vehiclesHashMap;
    /**
     * lastGroupId is the counter read from /tracker. newGroupId is that value plus one and becomes
     * the new group's key.
     */
    Integer lastGroupId, newGroupId;
    /**
     * True from a successful lock write until a successful release write.
     */
    private boolean groupTokenAcquired=false;

    /**
     * Opens the add-vehicle screen. When the user comes back, onResume reloads the list so the new
     * vehicle shows up.
     */
    public void addVehicle(View view){
        Intent i = new Intent(getApplicationContext(), AddVehicleActivity.class);
        startActivity(i);
    }

    /**
     * Keeps the switch's label and colour in step with its state: checked reads "Available" in
     * green, unchecked reads "Full" in red. Only the checked state itself is saved with the group.
     */
    public void setAvailability(View view) {
        if (seatAvailabilitySwitch.isChecked()) {
            seatAvailabilitySwitch.setText("Available");
            seatAvailabilitySwitch.setTextColor(getResources().getColor(R.color.colorGreenDark));
        } else {
            seatAvailabilitySwitch.setText("Full");
            seatAvailabilitySwitch.setTextColor(getResources().getColor(R.color.colorRedDark));
        }
    }

    /**
     * Sets the shared flag back to false so a waiting save can take it. groupTokenAcquired is
     * cleared only once that write succeeds.
     */
    public void releaseGroupToken(){
        Log.i("ridedev:AddGroupAct", "Releasing the group token...");
        mtrackerDatabaseReference.child("locked").setValue(false)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.i("ridedev:AddGroupAct", "Group token released !");
                            groupTokenAcquired = false;
                        } else {
                            Log.i("ridedev:AddGroupAct", "Unable to release group token !");
                        }
                    }
                });
    }

    public void saveGroup(View view){
        // The button stays hidden and the wait text stays visible for the whole lock, counter and
        // write sequence. Each failure branch that restores the form reverses both.
        saveButton.setVisibility(Button.INVISIBLE);
        plsWaitTextView.setVisibility(TextView.VISIBLE);

        final String gname = gnameEditText.getText().toString();
        final String gdesc = gdescEditText.getText().toString();
        final String route = grouteEditText.getText().toString();
        // Stays empty when the spinner has no selection, and an empty value makes validation fail.
        String vregno = "";
        if (vehiclesSpinner.getSelectedItem()!=null) {
            vregno = vehiclesSpinner.getSelectedItem().toString();
        }
        final String vregno_f = vregno;
        final boolean savailability = seatAvailabilitySwitch.isChecked();

        if (gname.isEmpty() || gdesc.isEmpty() || route.isEmpty()
                || vregno.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Enter all details",Toast.LENGTH_LONG).show();
            saveButton.setVisibility(Button.VISIBLE);
            plsWaitTextView.setVisibility(TextView.GONE);

        } else {
            // The group is built before locking so the nested callbacks can write it unchanged.
            final Group group = new Group(gname, gdesc, route, vregno_f, savailability);

            /* First find group id and increment it */
            Log.i("ridedev:AddGroupAct", "Reading group token if we can acquire...");

            // onChildAdded fires for each /tracker child whose value already is, or becomes,
            // false. This is how the code detects that the lock is free.
            groupTokenListener = new ChildEventListener() {

                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    // new child added to the /tracker
                    Log.i("ridedev:AddGroupAct", "Group token is available to acquire. acquiring...");
                    try {
                        // Claims the lock by setting locked to true; every following step runs
                        // only if this write succeeds.
                        mtrackerDatabaseReference.child("locked").setValue(true)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        if (task.isSuccessful()) {
                                            Log.i("ridedev:AddGroupAct", "Group token acquired !");
                                            groupTokenAcquired = true;
                                            // Detaching here stops later changes of the flag back
                                            // to false, including this save's own release, from
                                            // starting a second claim and creating a second group.
                                            mtrackerDatabaseReference.removeEventListener(groupTokenListener);

                                            lastGroupIdValueEventListener = new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // The counter is read with toString and then parsed,
                                                    // so either a stored number or a numeric string
                                                    // works. For example, 41 gives newGroupId 42.
                                                    lastGroupId = Integer.parseInt(dataSnapshot.child("lastGroupId").getValue().toString());
                                                    Log.i("ridedev:AddGroupAct", "Last group id=" + lastGroupId.toString() +
                                                            " Incrementing by 1...");
                                                    mtrackerDatabaseReference.removeEventListener(lastGroupIdValueEventListener);
                                                    newGroupId = lastGroupId + 1;

                                                    // The counter is advanced before the group is
                                                    // written, so the new id is already taken even if
                                                    // the group write then fails.
                                                    mtrackerDatabaseReference.child("lastGroupId").setValue(newGroupId)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (task.isSuccessful()) {
                                                                        Log.i("ridedev:AddGroupAct", "New group id=" + newGroupId.toString());

                                                /* Release group token */
                                                                        releaseGroupToken();

                                                                        // The lock has already been released because the id
                                                                        // is reserved. With the example above, the group is
                                                                        // written at groups/<user id>/42.
                                                                        groupDatabaseReference.child(newGroupId.toString())
                                                                                .setValue(group)
                                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                    @Override
                                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                                        if (task.isSuccessful()) {
                                                                                            Toast.makeText(getApplicationContext(), "Saved Group", Toast.LENGTH_LONG).show();
                                                                                            // Success closes the screen; the failure branch
                                                                                            // restores the button and hides the wait text so the
                                                                                            // user can try again.
                                                                                            finish();
                                                                                        } else {
                                                                                            Toast.makeText(getApplicationContext(), "Unable to save group!!", Toast.LENGTH_LONG).show();
                                                                                            saveButton.setVisibility(Button.VISIBLE);
                                                                                            plsWaitTextView.setVisibility(TextView.GONE);
                                                                                        }
                                                                                    }
                                                                                });
                                                                    } else {
                                                                        // The lock is still held, so it is released and the
                                                                        // user may try again.
                                                                        releaseGroupToken();
                                                                        Toast.makeText(getApplicationContext(), "Unable to save group!!", Toast.LENGTH_LONG).show();
                                                                        saveButton.setVisibility(Button.VISIBLE);
                                                                        plsWaitTextView.setVisibility(TextView.GONE);
                                                                    }
                                                                }
                                                            });
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    // If the counter read is cancelled, the lock is
                                                    // freed and the form is restored for a retry.
                                                    releaseGroupToken();
                                                    Toast.makeText(getApplicationContext(), "Unable to save group!!", Toast.LENGTH_LONG).show();
                                                    saveButton.setVisibility(Button.VISIBLE);
                                                    plsWaitTextView.setVisibility(TextView.GONE);
                                                }
                                            };
                                            mtrackerDatabaseReference.addListenerForSingleValueEvent(lastGroupIdValueEventListener);

                                        } else {
                                            // A failed claim only writes a log line; the button
                                            // stays hidden and the wait text stays visible.
                                            Log.i("ridedev:AddGroupAct", "Unable to acquire group token !");
                                        }
                                    }

                                });
                    } catch (Exception e) {
                        // Any exception thrown while starting the claim is logged and the flag is
                        // released.
                        Log.i("ridedev:AddGroupAct", "Exception happened: " + e.toString());
                        releaseGroupToken();
                    }
                }

                // Only a child entering the false-valued query matters here, so the other child
                // events do nothing.
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                }

                @Override
                public void onChildRemoved(DataSnapshot snapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // The query orders /tracker by value and matches children equal to false. A numeric
            // child such as lastGroupId does not match, so the locked flag is what triggers the
            // claim.
            mtrackerDatabaseReference
                    .orderByValue()
                    .equalTo(false)
                    .addChildEventListener(groupTokenListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mtrackerDatabaseReference = MainActivity.firebaseDatabase.getReference().child("tracker");
        // This user's groups are stored under groups/<user id>, keyed by numeric id.
        groupDatabaseReference = MainActivity.firebaseDatabase.getReference().child("groups").child(MainActivity.dbUserId);

        gnameEditText = findViewById(R.id.gnameEditText);
        gdescEditText = findViewById(R.id.gdescEditText);
        grouteEditText = findViewById(R.id.grouteEditText);
        vehicleLinearLayout = findViewById(R.id.vehicleLinearLayout);
        saveButton = findViewById(R.id.saveButton);
        plsWaitTextView = findViewById(R.id.plsWaitTextView);

        vehiclesSpinner = findViewById(R.id.vehiclesSpinner);
        vehiclesArrayList = new ArrayList<String>();
        vehiclesArrayAdapter = new ArrayAdapter(this , android.R.layout.simple_spinner_dropdown_item, vehiclesArrayList);
        vehiclesArrayAdapter.add("-- Select vehicle --");
        vehiclesSpinner.setAdapter(vehiclesArrayAdapter);
        vehiclesHashMap = new HashMap<>();
        noVehicleTextView = findViewById(R.id.noVehicleTextView);

        seatAvailabilitySwitch = findViewById(R.id.seatAvailabilitySwitch);

        vehiclesDatabaseReference = MainActivity.firebaseDatabase.getReference().child("vehicles");
        // Handles a single read of /vehicles filtered to the user's key. The snapshot holds at
        // most that one child, and its keys are registration numbers.
        vehiclesValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    Log.d("ridedev:AddGroupAct", "Vehicles found: " + String.valueOf(dataSnapshot.getChildrenCount()));

                    for (DataSnapshot vehicle : dataSnapshot.getChildren()) {
                        // Each child's value is a map from registration number to vehicle data,
                        // and its keys are what fill the spinner.
                        vehiclesHashMap = (HashMap<String, HashMap>) vehicle.getValue();
                        for (String reg : vehiclesHashMap.keySet()) {
                            Log.d("ridedev:AddGroupAct", "Adding vehicle: " + reg);
                            vehiclesArrayAdapter.add(reg);
                            vehiclesArrayAdapter.notifyDataSetChanged();
                        }
                    }

                    vehiclesSpinner.setVisibility(Spinner.VISIBLE);

                } else {
                    // With no vehicles, the spinner is hidden and the no-vehicle message is shown
                    // instead.
                    vehiclesSpinner.setVisibility(Spinner.GONE);
                    noVehicleTextView.setVisibility(TextView.VISIBLE);
                }

                // The vehicle area becomes visible once a load finishes, showing either the
                // spinner or the message.
                vehicleLinearLayout.setVisibility(LinearLayout.VISIBLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        vehiclesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Only positions after the first look up the selected vehicle's name in
                // vehiclesHashMap.
                if (position!=0) {
                    String regno = vehiclesSpinner.getSelectedItem().toString();
                    String name = vehiclesHashMap.get(regno).get("name").toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return, for example after adding a vehicle. It hides
        // the message, empties the list and then reloads the vehicles once.
        noVehicleTextView.setVisibility(TextView.GONE);
        vehiclesArrayAdapter.clear();
        // orderByKey().equalTo(user id) narrows /vehicles to this user's entry only.
        vehiclesDatabaseReference.orderByKey().equalTo(MainActivity.dbUserId).addListenerForSingleValueEvent(vehiclesValueEventListener);
    }


    /**
     * A save still waiting for the lock stops waiting once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (groupTokenListener != null) {
            mtrackerDatabaseReference.removeEventListener(groupTokenListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch(item.getItemId()){
            // The up arrow finishes this screen.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
