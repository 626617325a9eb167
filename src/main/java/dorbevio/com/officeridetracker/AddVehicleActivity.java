/*
 * Saves one vehicle for the signed-in user from a form. onCreate finds the input fields and the
 * /vehicles reference. saveVehicle checks the required fields, builds a Vehicle and writes it
 * under vehicles/<user id>/<registration number>. It closes the screen on success and restores the
 * button on failure.
 */
package dorbevio.com.officeridetracker;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;

public class AddVehicleActivity extends AppCompatActivity {
    private EditText vnameEditText;
    private EditText vregnoEditText;
    private EditText seatsAvailableEditText;
    private EditText driverNameEditText;
    private EditText driverMobileEditText;
    private TextView plsWaitTextView;
    private Button saveButton;
    private DatabaseReference vehicleDatabaseReference;

    /**
     * The button is hidden to block repeat taps while the write is pending, and it is shown again
     * on any path that does not finish.
     */
    public void saveVehicle(View view){
        saveButton.setVisibility(Button.INVISIBLE);

        final String vname = vnameEditText.getText().toString();
        final String vregno = vregnoEditText.getText().toString();
        final String seats_available = seatsAvailableEditText.getText().toString();
        final String dname = driverNameEditText.getText().toString();
        final String dmobile = driverMobileEditText.getText().toString();

        // Name, registration number and seat count are required; driver name and mobile number may
        // be left empty.
        if (vname.isEmpty() || vregno.isEmpty() || seats_available.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Enter all details!!",Toast.LENGTH_LONG).show();
            saveButton.setVisibility(Button.VISIBLE);
        } else {
            // The seat count is parsed from the text, so "4" becomes 4 in the saved Vehicle.
            final int seats = Integer.parseInt(seatsAvailableEditText.getText().toString());
            final Vehicle vehicle = new Vehicle(vname, vregno, seats, dname, dmobile);

            // The vehicle is keyed by registration number, so saving the same number again
            // replaces that vehicle. AddGroupActivity lists these keys as its spinner entries.
            vehicleDatabaseReference.child(MainActivity.dbUserId)
                    .child(vregno).setValue(vehicle)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(getApplicationContext(), "Saved vehicle",Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "Unable to save vehicle!!", Toast.LENGTH_LONG).show();
                                saveButton.setVisibility(Button.VISIBLE);
                            }
                        }
                    });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);

        Log.d("ridedev:AddVehicleAct", "In onCreate()...");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        vnameEditText = findViewById(R.id.vnameEditText);
        vregnoEditText = findViewById(R.id.vregnoEditText);
        seatsAvailableEditText = findViewById(R.id.seatsAvailableEditText);
        driverNameEditText = findViewById(R.id.driverNameEditText);
        driverMobileEditText = findViewById(R.id.driverMobileEditText);
        plsWaitTextView = findViewById(R.id.plsWaitTextView);
        saveButton = findViewById(R.id.saveButton);

        // This is the root holding every user's vehicles; the user id is added when saving.
        vehicleDatabaseReference = MainActivity.firebaseDatabase.getReference().child("vehicles");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch(item.getItemId()){
            // The up arrow closes this screen and returns to the previous one.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
