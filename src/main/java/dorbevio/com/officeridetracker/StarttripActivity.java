/*
 * Runs a trip for one group. It lists the group's employees and, while the sharing switch is on,
 * writes the device location to the database. onCreate takes the group id from the intent and
 * loads groups/<user id>/<gid>/employees once into the list, skipping blocked entries, then calls
 * checkLocationPermission. When permission is held, the switch is turned on and setLocationSharing
 * calls update_location, which sends the last known fix and registers this activity for updates
 * every 5 seconds. Each onLocationChanged then overwrites location/<user id>. Updates are removed
 * when the switch is turned off, on a confirmed or empty-list exit, and in onDestroy.
 */
package dorbevio.com.officeridetracker;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StarttripActivity extends AppCompatActivity implements LocationListener {

    private ProgressBar progressBar;
    /**
     * Taken from the intent extra "gid". It is used both in the employees path and in the share
     * text.
     */
    private String gid;
    public  LocationManager locationManager;
    /**
     * onRequestPermissionsResult matches this code to recognise the answer to its own location
     * request.
     */
    public final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Chosen by getBestProvider in update_location. The same provider gives both the cached fix
     * and the periodic updates.
     */
    public String locationProvider;
    private SwitchCompat locationSharingSwitch;
    private TextView locationSharingInfoTextView;
    private TextView driverLocationTextView;
    private ImageView mapImageView;
    private TextView studentsListTextView;
    private DatabaseReference locationDatabaseReference;
    private ListView studentListView;
    private EmployeeAdapter studentAdapter;
    /**
     * The list behind studentAdapter. Its size tells the load callback and confirm_exit whether
     * any employee is listed.
     */
    private ArrayList<Employee> studentArrayList;
    private DatabaseReference studentsDatabaseReference;
    private ChildEventListener studentsChildEventListener;
    /**
     * Created once in the constructor and reused for every location write. currentDateTime holds
     * the moment of the latest write.
     */
    private SimpleDateFormat simpleDateFormat;
    private Date currentDateTime;


    public StarttripActivity() {
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    }


    /**
     * Returns true only when fine or coarse location is already granted. In that case it starts
     * sharing at once. Otherwise it requests both permissions and returns false, and sharing can
     * then start from onRequestPermissionsResult. When the system says a rationale should be shown
     * for both permissions, the request goes through an explanation dialog first.
     */
    public boolean checkLocationPermission()
    {
        Log.i("tracker:StarttripActivity","In checkLocationPermission()...");
        boolean permissionGranted = false;
        // The request is made only when neither permission is held. Holding either one is enough
        // to share.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED  ) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                // The system permission prompt appears only after the user taps Ok in this dialog.
                new AlertDialog.Builder(this)
                        .setTitle("Need permission")
                        .setMessage("Please provide permission to access your location")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(StarttripActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }

        }
        else {
            Log.i("tracker:StarttripActivity", "Permission already granted");
            permissionGranted = true;
            // setLocationSharing reads the switch state rather than its argument. So the switch is
            // checked first and then passed in as the view.
            locationSharingSwitch.setChecked(true);
            setLocationSharing(locationSharingSwitch);
        }
        return permissionGranted;
    }

    /**
     * Receives the answer to the request made in checkLocationPermission. On a grant it checks the
     * permissions again with the system and starts sharing, just as checkLocationPermission does
     * when permission is already held. A denial is only logged and the switch stays as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("tracker:StarttripActivity","In onRequestPermissionsResult()...");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {

                // grantResults[1] is read because both permissions are requested together. An
                // empty result, which happens when the request is cancelled, is caught by the
                // length check first. Either permission is enough, as in checkLocationPermission.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) ) {

                    // Checked against the system again before update_location uses the location
                    // manager.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED  ) {
                        Log.i("tracker:StarttripActivity","Permission granted");
                        locationSharingSwitch.setChecked(true);
                        setLocationSharing(locationSharingSwitch);
                    }

                } else {
                    Log.i("tracker:StarttripActivity","Permission denied");
                }
                return;
            }
        }
    }

    /**
     * Opens MapsActivity on this user's own location by passing the user id as the driverID extra.
     */
    public void show_map(View view) {
        Intent mapsIntent = new Intent(getApplicationContext(), MapsActivity.class);
        mapsIntent.putExtra("driverID",MainActivity.dbUserId);
        startActivity(mapsIntent);
    }

    /**
     * The switch's checked state decides the action, not the passed view, so this also works when
     * called directly. Turning the switch off removes this activity's updates. Turning it on goes
     * through update_location, which turns the switch back off when permission is missing.
     */
    public void setLocationSharing(View view) {
        boolean lsharing = locationSharingSwitch.isChecked();
        if(lsharing) {
            locationSharingInfoTextView.setText("You are sharing your location ");
            mapImageView.setVisibility(View.VISIBLE);
            update_location();
        }else {
            mapImageView.setVisibility(View.GONE);
            locationManager.removeUpdates(this);
            locationSharingInfoTextView.setText("Enable location sharing ");
            Toast.makeText(getApplicationContext(),"Stopped sharing location",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Without fine or coarse permission it resets the switch and text and returns before
     * registering anything. Otherwise it picks the best provider with empty criteria. Passing
     * false lets a disabled provider be picked. It then sends the cached fix through
     * onLocationChanged and requests further updates.
     */
    public void update_location()
    {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED  ) {

            Log.i("tracker:StarttripActivity", "Location access permission denied !");
            locationSharingInfoTextView.setText("Enable location sharing ");
            locationSharingSwitch.setChecked(false);
            return;
        }
        locationProvider = locationManager.getBestProvider(new Criteria(), false);
        Log.i("tracker:StarttripActivity","locationProvider=" + locationProvider);
        Location lastknownLocation = locationManager.getLastKnownLocation(locationProvider);
        // A cached fix is written at once, so the database holds a position before the first
        // periodic update arrives.
        if( lastknownLocation != null) {
            Log.i("tracker:StarttripActivity","Calling onLocationChanged()");
            onLocationChanged(lastknownLocation);
            driverLocationTextView.setVisibility(View.GONE);
        }
        else
        {
            Log.i("tracker:StarttripActivity", "Unable to get last known location!");

            // With no cached fix, a dialog asks about GPS. The warning text appears under it only
            // after Ok is tapped, and updates are still requested below.
            new AlertDialog.Builder(this)
                    .setTitle("Is GPS turned on?")
                    .setMessage("Unable to get your location. Please check GPS settings")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            driverLocationTextView.setText("Unable to get your location. Please check GPS settings");
                            driverLocationTextView.setVisibility(View.VISIBLE);
                        }
                    })
                    .create()
                    .show();

        }
        // Requests updates at least 5000 ms apart with a 0 m minimum distance. Each one is
        // delivered to onLocationChanged on this activity.
        locationManager.requestLocationUpdates(locationProvider, 5000, 0, this);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starttrip);
        Log.d("tracker:StarttripActivity","In onCreate()...");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(R.id.progressBar);
        gid = getIntent().getStringExtra("gid");
        Log.d("tracker:StarttripActivity","gid: " + gid);
        locationSharingSwitch = findViewById(R.id.locationSharingSwitch);
        locationSharingInfoTextView = findViewById(R.id.locationSharingInfoTextView);
        locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Every location write replaces the whole location/<user id> node.
        locationDatabaseReference = MainActivity.firebaseDatabase.getReference().child("location").child(MainActivity.dbUserId);
        // The employees of this user's group gid. It depends on gid having been read from the
        // intent just above.
        studentsDatabaseReference = MainActivity.firebaseDatabase.getReference().child("groups").child(MainActivity.dbUserId).child(gid).child("employees");
        driverLocationTextView = findViewById(R.id.driverLocationTextView);
        mapImageView = findViewById(R.id.mapImageView);
        studentsListTextView = findViewById(R.id.studentsListTextView);
        studentListView = findViewById(R.id.studentListView);
        studentArrayList = new ArrayList<Employee>();
        // The adapter is built over studentArrayList, the list whose size is checked after loading
        // and in confirm_exit.
        studentAdapter = new EmployeeAdapter(this, R.layout.employee_layout, studentArrayList);
        studentListView.setAdapter(studentAdapter);
        ValueEventListener studentsValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing employees node shows the empty-group message and hides the spinner.
                if (!dataSnapshot.exists()) {
                    Log.d("tracker:StarttripActivity", "No employees subscribed to this group");
                    studentsListTextView.setText("Noone subscribed to this group yet");
                    progressBar.setVisibility(View.INVISIBLE);

                } else {
                    for (DataSnapshot usnapshot : dataSnapshot.getChildren()) {
                        // Each child key is an employee's user id. That id and the group id are
                        // set on the Employee after it is read.
                        String uid = usnapshot.getKey().toString();
                        Log.d("tracker:StarttripActivity", "userid: " + uid);
                        Employee student = usnapshot.getValue(Employee.class);
                        student.groupID = gid;
                        student.parent_uid = uid;
                        // Blocked employees are left out. A group whose members are all blocked
                        // therefore ends with size 0 and shows the empty message.
                        if(student.blocked){
                            Log.d("tracker:StarttripActivity",student.name + " is blocked. So ignoring");
                            continue;
                        }
                        studentAdapter.add(student);

                    }
                    if (studentArrayList.size() == 0) {
                        studentsListTextView.setText("Noone subscribed to this group yet");
                    }else{
                        studentsListTextView.setVisibility(View.GONE);
                    }
                    // The list is refreshed once, after the loop, rather than once per employee.
                    studentAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), "Something wrong! Please try again", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        };

        // Read once, so employees who join later are not added while this screen stays open.
        studentsDatabaseReference.addListenerForSingleValueEvent(studentsValueEventListener);


        // Called after the views, the location manager and the references are set, because an
        // existing grant starts sharing at once.
        checkLocationPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Used by both back and the up arrow. With no employees listed it stops updates and closes.
     * With the switch off it closes without asking. Otherwise it asks: Yes stops updates and
     * closes, while the negative button sends the user to the home screen and leaves this activity
     * and its updates running.
     */
    public void confirm_exit() {

        if(studentArrayList.size() == 0){
            locationManager.removeUpdates(this);
            finish();
            return;
        }

        if(!locationSharingSwitch.isChecked()){
            finish();
            return;
        }

        android.app.AlertDialog  exitDialog = new android.app.AlertDialog.Builder(
                StarttripActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm exit")
                .setMessage("Location sharing will be stopped. Do you want to exit?")

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locationManager.removeUpdates(StarttripActivity.this);
                        Toast.makeText(getApplicationContext(),"Stopped sharing location",Toast.LENGTH_SHORT).show();
                        StarttripActivity.this.finish();

                    }

                })
                .setNegativeButton("No, Goto Background", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Starting the home screen puts this task in the background instead of
                        // finishing the activity.
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(homeIntent);


                    }
                })
                .show();

        // getButton is used after show(), because a dialog's buttons exist only once it has been
        // shown.
        exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRedDark));
        exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGreenDark));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A screen destroyed while sharing, by a rotation or by the system, stops its own updates; a
     * new screen starts sharing again from onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
    }

    /**
     * Writes each fix as lat, lng and a local time string in dd/MM/yyyy hh:mm a form, replacing
     * the previous value. Only a successful write is logged.
     */
    @Override
    public void onLocationChanged(Location location) {
        Double lat = location.getLatitude();
        Double lng = location.getLongitude();
        Log.i("tracker:StarttripActivity", "Lat: " + lat.toString() + " Lng: "  + lng.toString());
        // Hides the GPS warning as soon as any fix arrives.
        if(driverLocationTextView.getVisibility() != View.GONE){
            driverLocationTextView.setVisibility(View.GONE);
        }

        HashMap<String,Object> locationHashMap = new HashMap<>();
        locationHashMap.put("lat",lat);
        locationHashMap.put("lng",lng);
        currentDateTime = new Date();
        locationHashMap.put("updatedon",simpleDateFormat.format(currentDateTime));
        locationDatabaseReference.setValue(locationHashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful())  {
                    Log.i("tracker:StarttripActivity","New location updated");

                }

            }
        });

    }

    /**
     * Provider status changes are not acted on. Updates keep using the provider chosen in
     * update_location.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * Back runs the same exit check as the up arrow.
     */
    @Override
    public void onBackPressed() {
       confirm_exit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.share_group_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the group code in a dialog. Continue opens a share chooser with plain text made of the
     * share message string, the code, a blank line, then the store link string followed by this
     * app's package name. Any exception while building or colouring the dialog is logged and ends
     * the method.
     */
    private void share_group()
    {
        try {
            android.app.AlertDialog shareDialog = new android.app.AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("Add Employee")
                    .setMessage("Invite employee to join this group. Share this group code: " + gid)

                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            String strShareSubject = getString(R.string.sharegroup_title);
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, strShareSubject);
                            String strShareMessage = getString(R.string.sharegroup_message) + " " + gid + "\n\n";
                            strShareMessage += getString(R.string.playstore_link) + getPackageName();
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, strShareMessage);
                            startActivity(Intent.createChooser(sharingIntent, "Share via"));

                        }

                    }).setNegativeButton("Cancel", null).show();
            // The buttons are coloured after show(), once they exist.
            shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorGreenDark));
            shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }catch (Exception ex)
        {
            Log.d("tracker:StarttripActivity","Exception " + ex.toString());
        }
    }

    /**
     * Entry point that takes a View and hands on to share_group.
     */
    public void shareGroup(View view) {
        share_group();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
            // The up arrow asks for confirmation as back does, instead of closing directly.
            case android.R.id.home:
                confirm_exit();
                retVal = true;
                break;
            case R.id.shareGroup:
                share_group();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }



}
