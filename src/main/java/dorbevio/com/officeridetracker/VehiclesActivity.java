/*
 * Shows the vehicles stored for the user whose id is MainActivity.dbUserId. onCreate connects a
 * VehicleAdapter to an empty list, then reads the vehicles node under that id once, and each child
 * snapshot becomes a Vehicle appended through the adapter. When data exists, the header replaces
 * the status text; otherwise the text reports that no vehicles were found, and a failed read shows
 * a toast. The action bar's up button closes the activity.
 */
package dorbevio.com.officeridetracker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class VehiclesActivity extends AppCompatActivity {

    private LinearLayout headerLinearLayout;
    private TextView vehiclesListTextView;
    private ListView vehiclesListView;
    private VehicleAdapter vehicleAdapter;
    private ArrayList<Vehicle> vehiclesArrayList;

    //database related
    private DatabaseReference vehiclesDatabaseReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicles);

        Log.d("dev:MyVehiclesAct", "In onCreate()...");

        //enabling up navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        headerLinearLayout = findViewById(R.id.headerLinearLayout);
        vehiclesListTextView = findViewById(R.id.vehiclesListTextView);
        vehiclesListView = findViewById(R.id.vehiclesListView);

        // The adapter uses this list as its backing store, so adapter.add below appends to it.
        vehiclesArrayList = new ArrayList<>();
        vehicleAdapter = new VehicleAdapter(this,
                R.layout.vehicle_layout, vehiclesArrayList);
        vehiclesListView.setAdapter(vehicleAdapter);

        // Relies on MainActivity's static firebaseDatabase and dbUserId being set before this
        // activity starts; the path read is vehicles/<dbUserId>.
        vehiclesDatabaseReference = MainActivity.firebaseDatabase.getReference().
                child("vehicles").child(MainActivity.dbUserId);

        //fetch vehicles details from the database and fill them in the listview
        ValueEventListener vehiclesValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node means the user has no vehicles; in that case the header is left
                // as the layout sets it and only the status text changes.
                if (dataSnapshot.exists()) {
                    vehiclesListTextView.setVisibility(View.GONE);
                    headerLinearLayout.setVisibility(View.VISIBLE);
                    for (DataSnapshot vehicles: dataSnapshot.getChildren()) {
                        Vehicle vehicle = vehicles.getValue(Vehicle.class);
                        vehicleAdapter.add(vehicle);
                        // Runs once per child, so with three vehicles the list is told to refresh
                        // three times.
                        vehicleAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    vehiclesListTextView.setText("No vehicles found");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), "Something wrong! Please try again", Toast.LENGTH_SHORT).show();
            }
        };
        // A single-value listener reads the data once, so later changes in the database do not
        // update this list.
        vehiclesDatabaseReference.addListenerForSingleValueEvent(vehiclesValueEventListener);
    }

    //handle action bar item clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            // The up arrow ends this activity, returning to whatever lies under it on the back
            // stack.
            case android.R.id.home: {
                //navigate back to parent
                finish();
                retVal = true;
                break;
            }
            default: {
                retVal = super.onOptionsItemSelected(item);
            }

        }
        return retVal;
    }
}
