/*
 * Entry screen that signs the user in with Firebase and works out their role. It then routes them
 * to the driver home, the employee home or the subscription screen. onCreate registers an auth
 * listener that removes itself on its first call; a signed-in user goes to do_after_login, and a
 * signed-out user is sent to the FirebaseUI sign-in, whose result arrives in onActivityResult.
 * do_after_login uses the role cached in shared preferences, or reads users/<uid> from the
 * database; when there is no record it reveals a form that getStarted submits. Static fields carry
 * the user id, name, role and premium flag for other activities, and navigate also triggers the
 * one-time intro.
 */
package dorbevio.com.officeridetracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    public ImageView logoImageView, userroleImageView;
    public LinearLayout outerLinearLayout;
    public EditText nameEditText, mobileEditText;
    public SwitchCompat userroleSwitch;
    /**
     * userrole_selected is the role in the sign-up form: it is set to "employee" in onCreate and
     * flipped by setRole. The sp_ fields mirror shared-preference values.
     */
    public String userrole_selected,dbUserEmail,sp_expiryDate,sp_userrole;
    public Boolean sp_firstStart,sp_premium;
    public SharedPreferences sharedPreferences;
    /**
     * Request code passed to the sign-in intent and matched in onActivityResult.
     */
    public int RC_SIGN_IN=123;
    public DatabaseReference userroleDatabaseReference,usersDatabaseReference;
    public FirebaseAuth mAuth;
    public FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Used both to format today's date and to parse the stored "expdate", so both values must use
     * the dd/MM/yyyy form.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public ConnectivityManager checkInternetConnectivity;

    /**
     * dbUserId must be set, by the auth listener or by onActivityResult, before do_after_login
     * builds the users/<uid> path from it.
     */
    public static String dbUserId,dbDisplayName,dbMobileNumber,dbUserrole;
    /**
     * Set by check_internet_connection: true with exitMessage filled when no active network is
     * reported.
     */
    public static boolean exitApp=false;
    public static String exitMessage="";
    public static FirebaseDatabase firebaseDatabase;
    /**
     * Starts true, is overwritten from preferences or from the database record, and is written
     * into new User records by getStarted.
     */
    public static Boolean dbPremiumUser=true;

    /**
     * Static so any activity can show it by passing its own Context.
     */
    public static void premium_membership_alert(Context context){
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("Buy premium")
                .setMessage("Buy premium to use this feature")
                .setPositiveButton("Buy", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                    }

                })
                .setNegativeButton("Cancel", null)
                .show();
        // The buttons are coloured after show(), because AlertDialog only creates its buttons when
        // the dialog is shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorRedDark));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorGreenDark));
    }

    public void do_after_login (){
        // Builds the path "users/" plus the uid; with a null dbUserId the path would end in
        // "null".
        usersDatabaseReference = firebaseDatabase.getReference().child("users/"+ dbUserId);
        ((EditText) findViewById(R.id.nameEditText)).setText(dbDisplayName);

        sp_userrole=sharedPreferences.getString("userrole", "");
        sp_premium = sharedPreferences.getBoolean("premium", false);
        Log.d("ridelog:MainActivity","sp_userrole: "+sp_userrole+" sp_premium: "+sp_premium.toString());
        // A non-empty cached role skips the database. For example, userrole "driver" in
        // preferences goes straight to navigate("driver") with the cached premium flag.
        if (!"".equals(sp_userrole)) {
            //Existing user. Navigate based on the role.
            Log.d("ridelog:MainActivity","Existing user. Navigating...");
            dbPremiumUser=sp_premium;
            navigate(sp_userrole);
        } else {
            //Not sure whether new or existing user. Check in DB.
            // and check db if new user or existing user after logout
            Log.d("ridelog:MainActivity","Checking whether new or existing user...");

            // This local shadows the field of the same name and is the reference the listener
            // captures.
            final LinearLayout outerLinearLayout = findViewById(R.id.outerLinearLayout);
            usersDatabaseReference = firebaseDatabase.getReference().child("users").child(dbUserId);
            ValueEventListener userValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A record exists when the account was registered earlier, for example on
                    // another device or before a sign-out. Caching its role and premium flag means
                    // the next launch takes the faster branch above.
                    if (dataSnapshot.exists()) {
                        //existing user signed in after earlier logout
                        String db_userrole;
                        // Maps the snapshot onto User; the role and premium values come from its
                        // getters.
                        User mainUser=dataSnapshot.getValue(User.class);
                        dbPremiumUser=mainUser.getPremium();
                        db_userrole=mainUser.getRole();
                        Log.d("ridelog:MainActivity","Existing user logged in after a logout. db_userrole: "+db_userrole+"(premium="+dbPremiumUser.toString()+") Saving role in sharedpref...");
                        //get the user rather than list of users to avoid parsing all
                        //Save it in sharedpref and navigate based on role
                        sharedPreferences.edit().putString("userrole", db_userrole).apply();
                        sharedPreferences.edit().putBoolean("premium",dbPremiumUser).apply();
                        navigate(db_userrole);
                    } else {
                        //new user signed up
                        Log.d("ridelog:MainActivity","New user signedup. Getting user details...");
                        //Reveals layout
                        outerLinearLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(getApplicationContext(),"Something wrong! Please try again", Toast.LENGTH_LONG).show();
                }
            };
            // Reads the node once; the listener is not kept for later changes.
            usersDatabaseReference.addListenerForSingleValueEvent(userValueEventListener);
        }
    }

    /**
     * Launches IntroActivity only while "firstStart" is true, which is its default on a fresh
     * install. The flag is then set to false, so the intro appears once until onActivityResult
     * resets it after a new sign-in. The value read here is only logged; the thread reads it
     * again.
     */
    public void appIntro(){
        boolean isFirstStart=sharedPreferences.getBoolean("firstStart",true);
        Log.d("ridelog:ActMainActivity","isFirstStart: "+isFirstStart);

        Thread t = new Thread(new Runnable() {
            public void run() {
                boolean isFirstStart=sharedPreferences.getBoolean("firstStart",true);
                if (isFirstStart) {
                    final Intent i = new Intent(getApplicationContext(), IntroActivity.class);
                    // startActivity is posted to the UI thread because this code runs on a worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(i);
                        }
                    });
                    // Written right after posting, without waiting for the intro to open.
                    sharedPreferences.edit().putBoolean("firstStart",false).apply();
                }
            }
        });
        t.start();
    }

    /**
     * Stores the role statically, starts the intro check, and then routes by role. The driver and
     * employee branches finish this activity so Back does not return to the sign-in screen; an
     * unknown role only logs and leaves it open.
     */
    public void navigate(String role){
        dbUserrole=role;
        Log.d("ridelog:ActMainActivity","In navigate()...");
        appIntro();
        switch (role){
            case "driver":
                Intent driverIntent = new Intent(getApplicationContext(), DriverHomeActivity.class);
                startActivity(driverIntent);
                finish();
                break;
            case "employee":
                sp_expiryDate = sharedPreferences.getString("expdate",null);

                // With no stored expiry date the employee is always sent to the subscription
                // screen.
                if(sp_expiryDate != null) {
                    Date dt = new Date();
                    String todayDate = simpleDateFormat.format(dt);

                    Log.d("ridelog:MainActivity", "todayDate=" + todayDate+" sp_expiryDate="+sp_expiryDate);
                    // Today is formatted and parsed back, so both sides are whole days with no
                    // time. after() is false when they are equal, so a subscription expiring today
                    // still counts as active, and it counts as expired only from the next day.
                    if (simpleDateFormat.parse(todayDate, new ParsePosition(0)).after(simpleDateFormat.parse(sp_expiryDate, new ParsePosition(0)))) {
                        //Membership expired.
                        Log.d("ridelog:MainActivity", "subscription expired");
                        Intent intent = new Intent(getApplicationContext(), SubscriptionActivity.class);
                        startActivity(intent);
                    } else {
                        //subscription is valid. Go ahead
                        Log.d("ridelog:MainActivity", "subscription active");
                        Intent intent = new Intent(getApplicationContext(), EmployeeHomeActivity.class);
                        startActivity(intent);

                    }
                }else {
                    Intent intent = new Intent(getApplicationContext(), SubscriptionActivity.class);
                    startActivity(intent);
                }
                // Runs after either destination is started.
                finish();
                break;
            default:
                Log.i("ridelog:MainActivity","Something wrong! Unknown user role: "+sp_userrole);
                break;
        }
    }


    /**
     * Both fields must be non-empty. The mobile number is trimmed but the name is not, so a name
     * made only of spaces passes this check. The dialog confirms the role before anything is
     * written.
     */
    public void getStarted (View view){
        SwitchCompat userroleSwitch = findViewById(R.id.userroleSwitch);
        Log.d("ridelog:MainActivity", "userrole_selected: " + userrole_selected +" "+userroleSwitch.isChecked());
        EditText nameEditText=findViewById(R.id.nameEditText);
        final String name=nameEditText.getText().toString();
        EditText mobileEditText=findViewById(R.id.mobileEditText);
        final String mobile=mobileEditText.getText().toString().trim();

        Log.d("ridelog:MainActivity", "name: " + name+" mobile: "+mobile);
        if (!name.isEmpty() && !mobile.isEmpty()){

            //confirm role selected
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("Confirm role")
                    .setMessage("You have selected your role as " + userrole_selected.toUpperCase())
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            // The argument order is name, role, mobile, premium. The record is
                            // written to the node that do_after_login pointed
                            // usersDatabaseReference at.
                            User newUser=new User(name,userrole_selected,mobile,dbPremiumUser);
                            usersDatabaseReference.setValue(newUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Only after a successful write is the role cached and the
                                    // user routed. The premium flag is not saved to preferences
                                    // here, and on failure the form stays up.
                                    if (task.isSuccessful()){
                                        sharedPreferences.edit().putString("userrole", userrole_selected).apply();

                                        navigate(userrole_selected);
                                    }
                                    else{
                                        Toast.makeText(getApplicationContext(),"Something wrong! Please try again", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }

                    })
                    .setNegativeButton("Cancel", null)
                    .show();
                    // Coloured after show() for the same reason as in premium_membership_alert.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorGreenDark));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRedDark));
        }
        else{
            Toast.makeText(getApplicationContext(),"Please enter details",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles the role on every call whatever the switch's checked state, which is only logged.
     * For example, the first call after onCreate changes "employee" to "driver", shows the driver
     * image, makes the driver label green at full opacity and dims the employee label to 0.5.
     */
    public void setRole(View view){

        if(userrole_selected.equals("employee")) { userrole_selected = "driver";}
        else { userrole_selected = "employee";}

        SwitchCompat userroleSwitch = findViewById(R.id.userroleSwitch);
        TextView labelEMP = findViewById(R.id.textView);
        TextView labelDR = findViewById(R.id.textView4);

        Log.d("ridelog:MainActivity", "userrole_selected: " + userrole_selected+" "+userroleSwitch.isChecked());
        ImageView userroleImageView = findViewById(R.id.userroleImageView);
        if(userrole_selected.equals("employee")) {
            Log.d("ridelog:MainActivity", "Setting employee image");
            userroleImageView.setImageResource(R.drawable.employee);
            labelEMP.setAlpha(1);labelEMP.setTextColor(getResources().getColor(R.color.colorGreenDark));
            labelDR.setTextColor(getResources().getColor(R.color.cardview_dark_background));labelDR.setAlpha(0.5f);
        }
        else {
            Log.d("ridelog:MainActivity", "Setting driver image");
            userroleImageView.setImageResource(R.drawable.driver);
            labelDR.setAlpha(1);labelDR.setTextColor(getResources().getColor(R.color.colorGreenDark));
            labelEMP.setTextColor(getResources().getColor(R.color.cardview_dark_background));labelEMP.setAlpha(0.5f);
        }
        userroleImageView.setVisibility(View.VISIBLE);
    }

    /**
     * A null active NetworkInfo means the system reports no default network; any non-null value
     * clears exitApp.
     */
    public void check_internet_connection(){
        checkInternetConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = checkInternetConnectivity.getActiveNetworkInfo();
        if (networkInfo != null){
            Log.i("ridelog:MainActivity","Internet connection is fine");
            exitApp=false;
        }else{
            Log.i("ridelog:MainActivity","Issue with internet connection");
            exitApp=true;
            exitMessage = "Please check internet connectivity";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The result is recorded in the static flags, but onCreate carries on either way.
        check_internet_connection();

        outerLinearLayout = findViewById(R.id.outerLinearLayout);
        logoImageView=findViewById(R.id.logoImageView);
        userroleImageView = findViewById(R.id.userroleImageView);
        nameEditText=findViewById(R.id.nameEditText);
        mobileEditText=findViewById(R.id.mobileEditText);
        userroleSwitch = findViewById(R.id.userroleSwitch);
        // Matches the default that setRole flips from.
        userrole_selected="employee";

        // Assigned here, before the auth listener can call do_after_login, which needs it.
        firebaseDatabase = FirebaseDatabase.getInstance();
        sharedPreferences = this.getSharedPreferences("dorbevio.com.officeridetracker", Context.MODE_PRIVATE);

        mAuth=FirebaseAuth.getInstance();

        // The listener removes itself on its first call, so it handles only the auth state found
        // at startup. Completing sign-in would otherwise fire it again and run do_after_login a
        // second time alongside onActivityResult.
        mAuthListener=new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                Log.d("ridelog:MainActivity","In onAuthStateChanged...");
                FirebaseUser user=firebaseAuth.getCurrentUser();

                mAuth.removeAuthStateListener(mAuthListener);
                if (user != null){
                    // Re-inflating the layout replaces the views that the fields captured above.
                    // The later code therefore looks views up again with findViewById.
                    setContentView(R.layout.activity_main);
                    dbUserId=user.getUid();
                    dbDisplayName=user.getDisplayName();
                    Log.d("ridelog:MainAct:LoginPros","onAuthStateChanged:signed_in:" + dbDisplayName +", email:" + user.getEmail()+", uid:" + dbUserId);
                    do_after_login();
                }else{
                    Log.d("ridelog:MainAct:LoginPros","onAuthStateChanged:signed_out");
                    // Offers email and Google sign-in with Smart Lock disabled; the outcome comes
                    // back through onActivityResult with RC_SIGN_IN.
                    startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setIsSmartLockEnabled(false).setProviders(
                            Arrays.asList(new AuthUI.IdpConfig.Builder(AuthUI.EMAIL_PROVIDER).build(),new AuthUI.IdpConfig.Builder(AuthUI.GOOGLE_PROVIDER).build()
                            )).build(),RC_SIGN_IN);
                }
            }
        };
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ridelog:MainActivity","Activity resumed...");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("ridelog:MainActivity","Activity paused...");
        // Removes the listener in case the activity pauses before its first callback has run.
        if (mAuthListener != null){
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a fresh sign-in the cached preferences are reset, so a new account does not
        // inherit the previous one's role. An empty role forces the database lookup, and putString
        // with null removes "expdate", so employees without a stored date go to subscription.
        // firstStart true makes the intro show again.
        if (requestCode==RC_SIGN_IN){
            if (resultCode==RESULT_OK){//sign In success.
                FirebaseUser user=mAuth.getCurrentUser();
                dbUserId=user.getUid();
                dbDisplayName=user.getDisplayName();
                dbUserEmail=user.getEmail();
                dbMobileNumber=user.getPhoneNumber();
                Log.d("ridelogLoginProcess","onActivityResult:signed_in:" + dbDisplayName +", email:" + user.getEmail()+", uid:" + dbUserId);

                //reset shared pref
                sp_userrole="";
                sp_expiryDate=null;
                sp_firstStart=true;
                dbPremiumUser=true;

                sharedPreferences.edit().putString("userrole", sp_userrole).apply();
                sharedPreferences.edit().putBoolean("premium", dbPremiumUser).apply();
                sharedPreferences.edit().putString("expdate", sp_expiryDate).apply();
                sharedPreferences.edit().putBoolean("firstStart", sp_firstStart).apply();

                Toast.makeText(this,"Signed In", Toast.LENGTH_SHORT).show();

                do_after_login();

            }else if(resultCode==RESULT_CANCELED){
                //User pressed back
                finish();
            }
        }
    }
}
