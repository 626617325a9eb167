/*
 * Lets the user type a group code, searches the Firebase "groups" node for the driver who owns
 * that code, and shows the match in a list; it also shares a plain-text invite message. findRide
 * first reads the whole node once to learn how many driver children exist. Only then does it
 * attach a child listener that checks each driver's map for the code. The fields totalDrivers and
 * count are shared by these callbacks to decide when every driver has been checked without a
 * match. The child listener is removed on a match, when the scan runs out, or in onPause.
 */
package dorbevio.com.officeridetracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class FindVehicleActivity extends AppCompatActivity
{
    /**
     * groupsArrayList is the list handed to the adapter in onCreate; results are added through the
     * adapter, which keeps the list and the ListView in step.
     */
    public ListView groupsListView;
    public GroupAdapter groupsArrayAdapter;
    public ArrayList<Group> groupsArrayList;
    private TextView plsWaitTextView;
    private TextView noGroupTextView;
    private ProgressBar progressBar;
    private LinearLayout schoolLinearLayout;
    private EditText gcodeEditText;
    private DatabaseReference groupDatabaseReference;
    /**
     * Holds the listener of the current search. It is set to null after a match, so onPause only
     * removes a listener that may still be attached.
     */
    private ChildEventListener groupChildEventListener;
    private ValueEventListener groupValueEventListener;
    private Button inviteButton;
    /**
     * Request code that onActivityResult compares against before handling an invite result.
     */
    private int REQUEST_INVITE=9;
    private HashMap<String, HashMap>groupHashMap;
    private HashMap<String, String>groupsHashMap;
    ArrayList<String> tmpArrayList;

    /**
     * Builds an ACTION_SEND text intent whose body is the invite message, a blank line, then the
     * store link with this app's package name appended. It is launched through a chooser, and any
     * exception, such as no app able to handle it, is only logged.
     */
    public void inviteDriver(View view)
    {
        try
            {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.sharegroup_title));
                String strShareMessage = getString(R.string.invitedriver_message) + "\n\n";
                strShareMessage += getString(R.string.playstore_link) + getPackageName();
                i.putExtra(android.content.Intent.EXTRA_TEXT, strShareMessage);
                startActivity(Intent.createChooser(i,"Share via"));
            }
        catch(Exception e)
            {
                Log.d("appdev:FindVehicleAct","Exception "+e.toString());
            }
    }

    /**
     * Handles only results for REQUEST_INVITE. On RESULT_OK it reads the sent invitation ids and
     * shows one toast per id; any other result code shows a failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("appdev:FindVehicleAct", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        if (requestCode == REQUEST_INVITE)
        {
            if (resultCode == RESULT_OK)
                {
                    String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                    for (String id : ids)
                    {
                        Log.d("appdev:FindVehicleAct", "onActivityResult: sent invitation " + id);
                        Toast.makeText(getApplicationContext(), "Sent invite", Toast.LENGTH_SHORT).show();
                    }
                }
            else
                {
                    Toast.makeText(getApplicationContext(), "Unable to send invite", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * totalDrivers is the child count from the one-time read, and count is how many children
     * onChildAdded has seen so far; findRide resets both before each search.
     */
    long totalDrivers;
    long count;
    /**
     * An empty code only shows a prompt. Otherwise the old results are cleared, the input area is
     * hidden, and the two-step lookup begins.
     */
    public void findRide(View view)
    {
        Log.d("appdev:FindVehicleAct", "In findRide()...");

        hideKeyboard();

        // Declared final so the anonymous listeners below can capture the entered code.
        final String gcode=gcodeEditText.getText().toString();
        if(gcode.isEmpty())
        {
            Toast.makeText(getApplicationContext(),"Enter group code",Toast.LENGTH_SHORT).show();
        }
        else
        {
            schoolLinearLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            groupsArrayAdapter.clear();
            // The adapter's own myGroupsViews collection is cleared too, so views from the
            // previous search are not kept.
            groupsArrayAdapter.myGroupsViews.clear();
            groupsArrayAdapter.notifyDataSetChanged();


            // Each child is one driver's groups; stop at the first driver owning the entered code
            groupChildEventListener=new ChildEventListener()
            {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s)
                {

                    progressBar.setVisibility(View.VISIBLE);
                    // Counts every delivered driver. For example, with 3 drivers and no owner of
                    // the code, the third call makes count equal 3 and triggers the "Invalid group
                    // code" branch.
                    count++;

                    String driver_uid=dataSnapshot.getKey();
                    Log.d("appdev:FindVehicleAct","Required="+gcode+" driver_uid="+driver_uid);
                    // Each driver's value is a map from group code to that group's field map.
                    // savailability is stored as a Boolean and is unboxed for the Group
                    // constructor.
                    HashMap<String,HashMap> driverGroupsHashMap=(HashMap<String, HashMap>)dataSnapshot.getValue();
                    Log.d("appdev:FindVehicleAct"," driverGroupsHashMap="+driverGroupsHashMap.toString());
                    if(driverGroupsHashMap.containsKey(gcode)) {
                        HashMap<String, String> foundGroupHashMap = driverGroupsHashMap.get(gcode);
                        Boolean savailability = (Boolean) driverGroupsHashMap.get(gcode).get("savailability");
                        Group group = new Group(foundGroupHashMap.get("name"), foundGroupHashMap.get("desc"), foundGroupHashMap.get("route"), foundGroupHashMap.get("vregno"), savailability.booleanValue());
                        group.setId(gcode);
                        group.setDriver_uid(driver_uid);
                        groupsArrayAdapter.add(group);
                        groupsArrayAdapter.notifyDataSetChanged();
                        // Detaching right after the first match stops later drivers from being
                        // checked or added. Nulling the field lets onPause skip the removal.
                        groupDatabaseReference.removeEventListener(groupChildEventListener);
                        groupChildEventListener=null;
                    }
                    else
                        {
                            // Only the last expected child can end the search unmatched; earlier
                            // misses just wait for more children.
                            if(count==totalDrivers)
                            {
                                Toast.makeText(getApplicationContext(),"Invalid group code",Toast.LENGTH_SHORT).show();
                                schoolLinearLayout.setVisibility(View.VISIBLE);
                                // The scan has ended, so this search's listener is detached as
                                // after a match.
                                groupDatabaseReference.removeEventListener(this);
                            }
                        }
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {}

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled child listener, for example one denied by database rules, is
                    // reported with the same message as an unknown code.
                    Toast.makeText(getApplicationContext(),"Invalid group code",Toast.LENGTH_SHORT).show();
                }
            };

            totalDrivers=0;
            count=0;
            // ChildEventListener gives no signal that the initial children are all delivered. The
            // count from this one-time read is what lets onChildAdded tell when every driver has
            // been seen.
            groupDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    totalDrivers = dataSnapshot.getChildrenCount();
                    Log.d("appdev:FindVehicleAct","totalDrivers="+dataSnapshot.getChildrenCount());
                    // With zero drivers, no child listener is attached and the input area is shown
                    // again at once.
                    if(totalDrivers>0)
                    {
                        groupDatabaseReference.addChildEventListener(groupChildEventListener);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Group code not found", Toast.LENGTH_SHORT).show();
                        schoolLinearLayout.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(getApplicationContext(), "Something wrong! Please try again", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; it does nothing when no
     * view has focus.
     */
    public void hideKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
    }

    /**
     * Wires up the views and the adapter over groupsArrayList, and points groupDatabaseReference
     * at the "groups" child of the shared MainActivity.firebaseDatabase.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_vehicle);

        Log.d("appdev:FindVehicleAct", "In onCreate()...");

        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar=findViewById(R.id.progressBar);
        groupChildEventListener=null;

        plsWaitTextView=findViewById(R.id.plsWaitTextView);
        gcodeEditText=findViewById(R.id.gcodeEditText);
        schoolLinearLayout=findViewById(R.id.schoolLinearLayout);
        noGroupTextView=findViewById(R.id.noGroupTextView);

        groupsListView = findViewById(R.id.groupsListView);
        groupsArrayList = new ArrayList<Group>();
        groupsArrayAdapter = new GroupAdapter(this,R.layout.group_layout, groupsArrayList);
        groupsListView.setAdapter(groupsArrayAdapter);

        groupDatabaseReference= MainActivity.firebaseDatabase.getReference().child("groups");
        inviteButton=findViewById(R.id.inviteButton);

        // Maps one group snapshot to a Group, taking its id from the snapshot key. The driver uid
        // is looked up in groupsHashMap by that same key.
        groupValueEventListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if(dataSnapshot.exists())
                {
                    String driver_uid=groupsHashMap.get(dataSnapshot.getKey());

                    // Firebase's class mapping relies on Group's no-argument constructor and its
                    // public fields or setters.
                    Group group=dataSnapshot.getValue(Group.class);
                    group.setId(dataSnapshot.getKey());
                    group.setDriver_uid(driver_uid);

                    Log.d("appdev:FindVehicleAct","Adding group: id="+group.getId().toString()+" driver_uid="+driver_uid);

                    groupsArrayAdapter.add(group);
                }
                else
                {
                    Log.d("appdev:FindVehicleAct","Group not found");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            finish();
            return true;
            default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Removing the search listener stops database callbacks from touching the UI while the
     * activity is paused; the search is not restarted on resume.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(groupChildEventListener!=null)
            {
                Log.d("appdev:FindVehicleAct", "Removing groupChildEventListener");
                groupDatabaseReference.removeEventListener(groupChildEventListener);
            }
        else
            {
                Log.d("appdev:FindVehicleAct", "groupChildEventListener is null");
            }
    }
}
