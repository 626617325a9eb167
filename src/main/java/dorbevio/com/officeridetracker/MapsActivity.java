/*
 * Follows one driver's position on a map. onCreate builds the reference to location/<driverID>
 * from the intent extra and requests the map asynchronously. The lasting listener is attached only
 * inside onMapReady, so it never draws on a map that does not exist yet. Each change clears the
 * map, adds a single marker titled with updatedon and centres on it. When the node is missing, a
 * note is shown instead. onDestroy detaches the listener.
 */
package dorbevio.com.officeridetracker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the driver given by the "driverID" extra on a map: one marker at location/<driverID>,
 * which StarttripActivity writes, moved each time the driver's location changes.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private TextView noLocationTextView;
    private DatabaseReference locationDatabaseReference;
    private ValueEventListener locationValueEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "driverID" extra picks whose location node is watched.
        String driverID = getIntent().getStringExtra("driverID");
        Log.d("tracker:MapsActivity", "driverID: " + driverID);
        noLocationTextView = findViewById(R.id.noLocationTextView);
        locationDatabaseReference = MainActivity.firebaseDatabase.getReference().child("location").child(driverID);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        locationValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no node the note is shown and the map is left as it is, so a marker drawn
                // from earlier data stays.
                if (!dataSnapshot.exists()) {
                    noLocationTextView.setText("Driver has not shared the location yet");
                    noLocationTextView.setVisibility(View.VISIBLE);
                    return;
                }
                LatLng latLng = new LatLng(dataSnapshot.child("lat").getValue(Double.class),
                        dataSnapshot.child("lng").getValue(Double.class));
                Log.d("tracker:MapsActivity", "Driver at " + latLng.latitude + ", " + latLng.longitude);
                // Clearing first keeps exactly one marker, the latest position.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(latLng)
                        .title("Updated on " + dataSnapshot.child("updatedon").getValue()));
                // Zoom 15 is close to street level; moveCamera jumps without animating.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                noLocationTextView.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        locationDatabaseReference.addValueEventListener(locationValueEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is null if the map never became ready, since it is created only in
        // onMapReady.
        if (locationValueEventListener != null) {
            locationDatabaseReference.removeEventListener(locationValueEventListener);
        }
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
