/*
 * Shows and edits the signed-in user's profile. onCreate reads users/<dbUserId> once and fills the
 * name and phone fields. For the employee role it also reads subscriptions/<dbUserId> to show an
 * order id and a purchase date. The groups map and premium flag from that user read are kept in
 * fields, so update_profile can write a whole User back with only the name and phones taken from
 * the screen. The reads and the write are asynchronous, and their results come back through
 * listener callbacks. MainActivity's static database, user id and role must be set before this
 * screen is created.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ProfileActivity extends AppCompatActivity {

    private TextView orderidTextView;
    private TextView purchasedonTextView;
    private TextView plsWaitTextView;
    private EditText nameEditText;
    private EditText phone1EditText;
    private EditText phone2EditText;
    private Button updateButton;
    private LinearLayout subscriptionLinearLayout;

    /**
     * Both references are built in onCreate from MainActivity's static user id. They point at
     * subscriptions/<id> and users/<id>.
     */
    private DatabaseReference subscriptionsDatabaseReference ;
    private DatabaseReference userDatabaseReference;
    /**
     * Starts as an empty map in onCreate and is replaced by the loaded user's groups.
     * update_profile writes it back as it is.
     */
    private HashMap<String,String> groups;
    /**
     * Boxed, so it stays null until the user read has returned and set it.
     */
    private Boolean premium;

    /**
     * Click handler. It builds a full User from the three text fields, MainActivity's role and the
     * groups and premium values kept from the load. setValue then replaces the users/<id> node
     * with that object.
     */
    public void update_profile(View view) {
        Log.d("tracker:ProfileAct","Updating profile...");
        // Hidden while the write is pending so another tap cannot start a second write. It is
        // shown again only when the write fails.
        updateButton.setVisibility(View.INVISIBLE);

        String name = nameEditText.getText().toString();
        String phone1 = phone1EditText.getText().toString();
        String phone2 = phone2EditText.getText().toString();

        User user = new User(name,MainActivity.dbUserrole, phone1,phone2, premium,groups);
        userDatabaseReference.setValue(user).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful())  {

                    Toast.makeText(getApplicationContext(),"Updated",Toast.LENGTH_SHORT).show();
                    // After a successful write the screen closes and the user returns to the
                    // previous one.
                    finish();

                }else{
                    Toast.makeText(getApplicationContext(),"Unable to update",Toast.LENGTH_SHORT).show();
                    updateButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Log.d("tracker:ProfileAct","In onCreate()...");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        subscriptionLinearLayout = findViewById(R.id.subscriptionLinearLayout);
        orderidTextView = findViewById(R.id.orderidTextView);
        purchasedonTextView = findViewById(R.id.purchasedonTextView);
        nameEditText = findViewById(R.id.nameEditText);
        phone1EditText = findViewById(R.id.phone1EditText);
        phone2EditText = findViewById(R.id.phone2EditText);
        plsWaitTextView = findViewById(R.id.plsWaitTextView);
        updateButton = findViewById(R.id.updateButton);

        // Gives update_profile a map to send even before the user read has completed.
        groups = new HashMap<>();

        subscriptionsDatabaseReference = MainActivity.firebaseDatabase.getReference().child("subscriptions").child(MainActivity.dbUserId);

        userDatabaseReference = MainActivity.firebaseDatabase.getReference().child("users").child(MainActivity.dbUserId);
        // Only the "employee" role reads the subscription record; for other roles the subscription
        // block is never made visible.
        if( MainActivity.dbUserrole.equals("employee")) {
            ValueEventListener subscriptionValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // When the node is missing, the order id shows "Unknown" and the purchase date
                    // text keeps whatever the layout holds.
                    if(dataSnapshot.exists()){
                        // The same two views are overwritten for each child. With several
                        // subscriptions, the last child in snapshot order is what remains on
                        // screen.
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Subscription subscription = child.getValue(Subscription.class);
                            String orderID = subscription.orderId;
                            orderidTextView.setText(orderID);
                            long purchaseTime = subscription.purchaseTime;
                            // purchaseTime is used as epoch milliseconds, as Date(long) expects.
                            // For example, 0 formats as 01/01/1970 12:00 AM in UTC, shifted by the
                            // device's time zone.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
                            Date date = new Date(purchaseTime);

                            String purchaseDate = simpleDateFormat.format(date);
                            purchasedonTextView.setText(purchaseDate);

                        }
                    }else{
                        orderidTextView.setText("Unknown");
                    }


                    // Shown after both branches, so an employee with no subscription still sees
                    // the block with "Unknown".
                    subscriptionLinearLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            subscriptionsDatabaseReference.addListenerForSingleValueEvent(subscriptionValueEventListener);
        }



        ValueEventListener userValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Reads the whole users/<id> node into a User. The groups and premium values taken
                // here are the ones update_profile later sends back.
                User user = dataSnapshot.getValue(User.class);
                String name = user.getName();
                String phone1 = user.getMobile();
                String phone2 = user.getPhone2();
                groups = user.getGroups();
                premium = user.getPremium();
                Log.d("tracker:ProfileAct",name + " " + phone1 + " " + groups.toString());
                nameEditText.setText(name);
                phone1EditText.setText(phone1);
                phone2EditText.setText(phone2);
                // The update button is made visible here, once the fields and the kept values are
                // filled.
                updateButton.setVisibility(View.VISIBLE);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), "Something wrong! Please try again", Toast.LENGTH_SHORT).show();
            }
        };

        userDatabaseReference.addListenerForSingleValueEvent(userValueEventListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:
                finish();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }


}
