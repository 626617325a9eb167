/*
 * Joins the signed-in user to a ride group using two Realtime Database writes taken from a form.
 * onCreate reads the group name, group id and driver id from the launching intent. It keeps two
 * references in fields, one under the user's node and one under the group's node. saveRide checks
 * the form, then records the group against its driver under the user. Only after that succeeds
 * does it store an Employee record keyed by the user id inside the group; a failure at either step
 * shows a toast and brings the save button back.
 */
package dorbevio.com.officeridetracker;

import android.content.Intent;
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

public class AddEmployeeActivity extends AppCompatActivity {
    private TextView gnameTextView;
    private EditText rnameEditText;
    private EditText phone1EditText;
    private EditText phone2EditText;
    private EditText snameEditText;
    private EditText sclasssectionEditText;
    private EditText saddressEditText;
    private TextView plsWaitTextView;
    private Button saveButton;
    private DatabaseReference usersDatabaseReference;
    private DatabaseReference groupDatabaseReference;
    /**
     * The driver id and group id come from the intent extras "driverID" and "gid". They set the
     * group path and also the key and value written under the user.
     */
    private String driver_uid;
    private String gid;

    /**
     * The save button is hidden so repeat taps cannot start a second save while the writes are
     * pending. Every path that does not finish the activity shows it again.
     */
    public void saveRide(View view){
        Log.d("ridedev:AddStudentAct", "Saving ride...");
        saveButton.setVisibility(Button.INVISIBLE);

        final String sname = snameEditText.getText().toString();
        final String sclasssection = sclasssectionEditText.getText().toString();
        final String saddress = saddressEditText.getText().toString();
        final String phone1 = phone1EditText.getText().toString();
        final String phone2 = phone2EditText.getText().toString();
        // These are fixed defaults for a new member: pickup and drop are on and the member is not
        // blocked. The form has no inputs for these values.
        final Boolean pickup = true;
        final Boolean blocked = false;
        final Boolean drop = true;

        // Every text field must be non-empty; a field that holds only spaces still passes this
        // check.
        if (sname.isEmpty() || sclasssection.isEmpty() || saddress.isEmpty() ||
                phone1.isEmpty() || phone2.isEmpty()) {

            Toast.makeText(getApplicationContext(), "Enter all details",Toast.LENGTH_SHORT).show();
            saveButton.setVisibility(Button.VISIBLE);

        } else {
            /* Record the group under the user, mapped to its driver */
            DatabaseReference ref = usersDatabaseReference.child("groups").child(gid);

            // Writes users/<user id>/groups/<group id> with the driver id as its value, so the
            // driver's group can be found from the user's own node.
            ref.setValue(driver_uid).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        /* Inserting employee into the group */
                        final Employee student = new Employee(
                                sname, sclasssection, saddress, pickup, drop, phone1, phone2, blocked);

                        // Runs only after the first write has succeeded and stores the member at
                        // groups/<driver id>/<group id>/employees/<user id>. Saving again for the
                        // same user replaces that entry. If this write fails, the first write is
                        // not undone.
                        groupDatabaseReference.child("employees").child(MainActivity.dbUserId).setValue(student)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Toast.makeText(getApplicationContext(), "Added ride!", Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Unable to add ride!", Toast.LENGTH_LONG).show();
                                            saveButton.setVisibility(Button.VISIBLE);
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(getApplicationContext(), "Unable to add ride!", Toast.LENGTH_LONG).show();
                        saveButton.setVisibility(Button.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee);

        Log.d("ridedev:AddStudentAct", "In onCreate()...");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /* Receive values from previous intent */
        Intent i = getIntent();
        String gname = i.getStringExtra("gname");
        gid = i.getStringExtra("gid");
        driver_uid = i.getStringExtra("driverID");

        gnameTextView = findViewById(R.id.gnameTextView);
        gnameTextView.setText(gname);
        rnameEditText = findViewById(R.id.rnameEditText);
        snameEditText = findViewById(R.id.snameEditText);
        // The name field starts with the user's display name held in MainActivity and stays
        // editable.
        snameEditText.setText(MainActivity.dbDisplayName);
        sclasssectionEditText = findViewById(R.id.sclasssectionEditText);
        saddressEditText = findViewById(R.id.saddressEditText);
        phone1EditText = findViewById(R.id.phone1EditText);
        phone2EditText = findViewById(R.id.phone2EditText);
        plsWaitTextView = findViewById(R.id.plsWaitTextView);
        saveButton = findViewById(R.id.saveButton);

        usersDatabaseReference = MainActivity.firebaseDatabase.getReference().child("users/"+MainActivity.dbUserId);
        // Builds the group path from the intent extras; for example, driver "d1" and group "7"
        // give groups/d1/7.
        groupDatabaseReference = MainActivity.firebaseDatabase.getReference().child("groups").child(driver_uid).child(gid);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch(item.getItemId()){
            // The up arrow finishes this screen and returns to the one below it.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
