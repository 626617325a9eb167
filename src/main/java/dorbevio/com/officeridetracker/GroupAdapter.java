/*
 * Builds the ride-list rows from group_layout and binds each Group in one of two ways, chosen by
 * MainActivity.dbUserrole. Employees see driver contact details and either their own attendance
 * switches or an option to join, while every other role gets a seat-availability switch and a
 * start-trip action. getView inflates a row once per position, fills a ViewHolder, and starts
 * one-shot Firebase reads under "users" and "groups" that fill parts of the row later. It then
 * stores the row in myGroupsViews so later calls for that position return it as is. Writes go
 * under groups/<driver uid>/<group id>/ and report their outcome through toasts. MainActivity's
 * static firebaseDatabase, dbUserrole, dbUserId and dbPremiumUser must be set before the adapter
 * is built or its rows are clicked.
 */
package dorbevio.com.officeridetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupAdapter extends ArrayAdapter<Group> {
    /**
     * The "groups" node, whose children are keyed by driver uid and then by group id, as the paths
     * built in getView show.
     */
    private DatabaseReference groupDatabaseReference;
    /**
     * The "users" node, keyed by uid; it is read to fetch a driver's name and mobile number for
     * employee rows.
     */
    private DatabaseReference usersDatabaseReference;

    /**
     * Rows that are fully built, keyed by list position. Once a position is stored, getView
     * returns that same view and never binds it again, so later changes to the Group at that
     * position do not show unless its entry is removed. convertView is never used; recycling is
     * done only through this map.
     */
    public Map<Integer, View> myGroupsViews = new HashMap<Integer, View>();

    /**
     * Both database references are resolved from MainActivity.firebaseDatabase here, so that
     * static must be set before the adapter is constructed.
     */
    public GroupAdapter(Context context, int resource, ArrayList<Group> objects) {
        super(context, resource, objects);
        groupDatabaseReference = MainActivity.firebaseDatabase.getReference().child("groups");
        usersDatabaseReference = MainActivity.firebaseDatabase.getReference().child("users");
        Log.i("jdoe:GroupAdapter","GroupAdapter constructor called...");

    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cache hit skips inflation, binding, database reads and listener setup, and goes
        // straight to the return.
        View groupView = myGroupsViews.get(position);
        Log.i("jdoe:GroupAdapter", "In getView()...");
        if (groupView == null) {
            Log.i("jdoe:GroupAdapter", "group is null");
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity context.
            groupView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.group_layout, parent, false);
            // The holder is final so the asynchronous database callbacks and click listeners below
            // can capture it. It is never stored as the view's tag; those closures are the only
            // things that keep it alive.
            final ViewHolder holder = new ViewHolder();

            holder.groupNameTextView = groupView.findViewById(R.id.groupNameTextView);
            holder.groupDescTextView = groupView.findViewById(R.id.groupDescTextView);
            holder.schoolNameTextView = groupView.findViewById(R.id.schoolNameTextView);
            holder.regnoTextView = groupView.findViewById(R.id.regnoTextView);
            holder.routeTextView = groupView.findViewById(R.id.routeTextView);
            holder.actionImageView = groupView.findViewById(R.id.actionImageView);

            holder.seatsAvailabilityLinearLayout = groupView.findViewById(R.id.seatsAvailabilityLinearLayout);
            holder.seatsAvailabilityValueTextView = groupView.findViewById(R.id.seatsAvailabilityValueTextView);
            holder.seatAvailabilitySwitch = groupView.findViewById(R.id.seatAvailabilitySwitch);

            holder.attendanceLinearLayout = groupView.findViewById(R.id.attendanceLinearLayout);
            holder.attendancePickupSwitch = groupView.findViewById(R.id.attendancePickupSwitch);
            holder.attendanceDropSwitch = groupView.findViewById(R.id.attendanceDropSwitch);

            holder.driverLinearLayout = groupView.findViewById(R.id.driverLinearLayout);
            holder.driverNameTextView = groupView.findViewById(R.id.driverNameTextView);
            holder.phoneTextView = groupView.findViewById(R.id.phoneTextView);
            holder.callphoneImageView = groupView.findViewById(R.id.callphoneImageView);

            // The group is read only when a row is first built, so a row that is already cached
            // keeps showing the Group it was built from.
            Group group = getItem(position);

            holder.groupDescTextView.setText(group.desc);
            holder.regnoTextView.setText(group.vregno);
            holder.routeTextView.setText("Route : " + group.route);

            // Only an exact match with "employee" takes the employee path; any other role value
            // falls through to the driver-side branch.
            if (MainActivity.dbUserrole.equals("employee")) {
                Log.d("jdoe:GroupAdapter", "name= " + group.getName() + " driver_uid=" + group.getDriver_uid());
                // One-shot read of the driver's user record. The callback runs later, so the name,
                // phone and call action stay empty until it returns.
                usersDatabaseReference.child(group.getDriver_uid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // When no record exists, the name, phone and call click are left unset,
                        // but the driver section is still made visible below.
                        if (dataSnapshot.exists()) {
                            final User user = dataSnapshot.getValue(User.class);
                            holder.driverNameTextView.setText(user.getName());
                            holder.phoneTextView.setText("Phone : " + user.getMobile());
                            holder.callphoneImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Users who are not premium get the membership alert instead
                                    // of the dialer. ACTION_DIAL only opens the dialer with the
                                    // number filled in; it does not place the call.
                                    if (MainActivity.dbPremiumUser == false) {
                                        MainActivity.premium_membership_alert(getContext());
                                    } else {
                                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                                        dialIntent.setData(Uri.parse("tel:" + user.getMobile()));
                                        getContext().startActivity(dialIntent);
                                    }
                                }
                            });
                        }
                        // This sits outside the exists() check, so the driver section appears once
                        // the read completes, whether or not a record was found.
                        holder.driverLinearLayout.setVisibility(View.VISIBLE);
                    }

                    // Read errors are ignored, so the driver section keeps the visibility it has
                    // in the layout.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // A subscribed group is one the employee has already joined. The row shows the map
                // action and the employee's own pickup and drop attendance in place of the
                // description.
                if (group.isSubscribed) {
                    holder.groupDescTextView.setVisibility(View.GONE);
                    holder.actionImageView.setImageResource(R.drawable.map);
                    // One-shot read of this employee's own entry at groups/<driver uid>/<group
                    // id>/employees/<dbUserId>. The group name, the map click and the attendance
                    // values are all set only when it returns.
                    groupDatabaseReference.child(group.getDriver_uid()).child(group.getId()).child("employees").child(MainActivity.dbUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            final Employee student = dataSnapshot.getValue(Employee.class);

                            // Unlike the unsubscribed branch, the group name is set inside this
                            // callback, so it stays blank until the entry has been read.
                            holder.groupNameTextView.setText(group.getName());
                            // With no entry for this employee in the group, the row shows only
                            // the name: no map action and no attendance.
                            if (student == null) {
                                return;
                            }
                            holder.actionImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A blocked entry gets an explanatory dialog; otherwise the
                                    // map opens for this group's driver.
                                    if (student.blocked == true) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setTitle("Blocked")
                                                .setMessage("Driver denied access to track this ride " +
                                                        group.vregno + ". You may delete it from your list.")
                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }

                                                }).show();
                                        // getButton returns the button only after show() has run,
                                        // which is why the recolouring follows the builder chain.
                                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));


                                    } else {
                                        // MapsActivity receives only the driver uid, under the key
                                        // "driverID".
                                        Intent intent = new Intent(getContext(), MapsActivity.class);
                                        intent.putExtra("driverID", group.getDriver_uid());
                                        getContext().startActivity(intent);
                                    }

                                }
                            });

                            // Label and colour follow the stored flag: true gives a green "Yes"
                            // and false a red "No". The drop switch below uses the same mapping.
                            if (student.getPickup()) {
                                holder.attendancePickupSwitch.setText("Yes");
                                holder.attendancePickupSwitch.setTextColor(getContext().getResources().getColor(R.color.colorGreenDark));
                            } else {
                                holder.attendancePickupSwitch.setText("No");
                                holder.attendancePickupSwitch.setTextColor(getContext().getResources().getColor(R.color.colorRedDark));
                            }
                            if (student.getDrop()) {
                                holder.attendanceDropSwitch.setText("Yes");
                                holder.attendanceDropSwitch.setTextColor(getContext().getResources().getColor(R.color.colorGreenDark));
                            } else {
                                holder.attendanceDropSwitch.setText("No");
                                holder.attendanceDropSwitch.setTextColor(getContext().getResources().getColor(R.color.colorRedDark));
                            }

                            // setChecked does not fire the OnClickListeners attached below, so
                            // restoring the stored state here writes nothing back to the database.
                            holder.attendancePickupSwitch.setChecked(student.getPickup());
                            holder.attendanceDropSwitch.setChecked(student.getDrop());
                            // The attendance section is shown only after the stored values are in
                            // place, so it never appears with defaults.
                            holder.attendanceLinearLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // A switch has already flipped itself by the time its OnClickListener runs, so
                    // isChecked below is the new state the user picked.
                    holder.attendancePickupSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (MainActivity.dbPremiumUser == false) {
                                // For users who are not premium, toggling again restores the
                                // switch to its prior value, and the handler returns before
                                // anything is written.
                                holder.attendancePickupSwitch.toggle();
                                MainActivity.premium_membership_alert(getContext());
                                return ;
                            }

                            // The new state is stored under "pickup" in the employee's entry. The
                            // label changes right away, before the write completes.
                            final Boolean isChecked = holder.attendancePickupSwitch.isChecked();
                            final String msg;
                            if (isChecked) {
                                holder.attendancePickupSwitch.setText("Yes");
                                holder.attendancePickupSwitch.setTextColor(getContext().getResources().getColor(R.color.colorGreenDark));
                                msg = "Updated to pickup to office";
                            } else {
                                holder.attendancePickupSwitch.setText("No");
                                holder.attendancePickupSwitch.setTextColor(getContext().getResources().getColor(R.color.colorRedDark));
                                msg = "Updated to not pickup to office";
                            }
                            // The result only picks the toast. On failure the switch keeps its new
                            // position and label, and the message asks the user to tell the driver
                            // directly.
                            groupDatabaseReference.child(group.getDriver_uid()).child(group.getId()).child("employees").child(MainActivity.dbUserId).child("pickup").setValue(isChecked).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), "Unable to update. Please call driver and inform", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });

                    // The same flow as the pickup switch (premium check, immediate label change,
                    // write, toast), but it writes the employee's "drop" flag.
                    holder.attendanceDropSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (MainActivity.dbPremiumUser == false) {
                                holder.attendanceDropSwitch.toggle();
                                MainActivity.premium_membership_alert(getContext());
                                return ;
                            }
                            final Boolean isChecked = holder.attendanceDropSwitch.isChecked();
                            final String msg;
                            if (isChecked) {
                                holder.attendanceDropSwitch.setText("Yes");
                                holder.attendanceDropSwitch.setTextColor(getContext().getResources().getColor(R.color.colorGreenDark));
                                msg = "Updated to pickup from office";
                            } else {
                                holder.attendanceDropSwitch.setText("No");
                                holder.attendanceDropSwitch.setTextColor(getContext().getResources().getColor(R.color.colorRedDark));
                                msg = "Updated to not pickup from office";
                            }
                            groupDatabaseReference.child(group.getDriver_uid()).child(group.getId()).child("employees").child(MainActivity.dbUserId).child("drop").setValue(isChecked).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), "Unable to update. Please call driver and inform", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });

                } else { // this else is to handle not subscribed groups
                    // Unsubscribed group: the employee sees the name and a read-only seat status.
                    // The driver's switch is hidden and the text value is shown in its place.
                    holder.groupNameTextView.setText(group.name);
                    holder.seatAvailabilitySwitch.setVisibility(View.GONE);
                    holder.seatsAvailabilityLinearLayout.setVisibility(View.VISIBLE);
                    // Seats available gives a green "Available" and an add action that leads to
                    // joining. Full gives a red "Full" and hides the action.
                    if (group.savailability == true) {
                        holder.seatsAvailabilityValueTextView.setText("Available");
                        holder.seatsAvailabilityValueTextView.setTextColor(getContext().getResources().getColor(R.color.colorGreenDark));
                        holder.actionImageView.setImageResource(R.drawable.add);
                        holder.actionImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.d("jdoe:GroupAdapter", "clicked on: name= " + group.getName() + " driver_uid=" + group.getDriver_uid());
                                // Joining needs confirmation; Cancel passes a null listener, so it
                                // just closes the dialog.
                                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setTitle(R.string.confirmAlertTitle)
                                        .setMessage(R.string.groupAddAlert)
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // AddEmployeeActivity receives gname, gid and
                                                // driverID. The current screen is then cast to
                                                // FindVehicleActivity and finished, so this branch
                                                // needs the adapter to be hosted in that activity;
                                                // any other host would throw ClassCastException.
                                                Intent intent = new Intent(getContext(), AddEmployeeActivity.class);
                                                intent.putExtra("gname", group.getName());
                                                intent.putExtra("gid", group.getId());
                                                intent.putExtra("driverID", group.getDriver_uid());
                                                getContext().startActivity(intent);
                                                ((FindVehicleActivity) getContext()).finish();
                                            }
                                        })
                                        .setNegativeButton("Cancel", null)
                                        .show();
                                // As with the blocked dialog, both buttons can be recoloured only
                                // once show() has returned the dialog.
                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.colorGreenDark));
                                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                            }
                        });

                    } else {
                        holder.seatsAvailabilityValueTextView.setText("Full");
                        holder.seatsAvailabilityValueTextView.setTextColor(getContext().getResources().getColor(R.color.colorRedDark));
                        // INVISIBLE rather than GONE keeps the action's space, so full rows line
                        // up with available ones.
                        holder.actionImageView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // this else is to handle driver side groups
                holder.groupNameTextView.setText(group.name);
                // Driver-side rows show seat status through the switch itself, so the read-only
                // text value is hidden.
                holder.seatsAvailabilityValueTextView.setVisibility(View.GONE);
                if (group.savailability) {
                    holder.seatAvailabilitySwitch.setChecked(true);
                    holder.seatAvailabilitySwitch.setText("Available");
                    holder.seatAvailabilitySwitch.setTextColor(getContext().getResources().getColor(R.color.colorGreenDark));
                } else {
                    holder.seatAvailabilitySwitch.setChecked(false);
                    holder.seatAvailabilitySwitch.setText("Full");
                    holder.seatAvailabilitySwitch.setTextColor(getContext().getResources().getColor(R.color.colorRedDark));
                }
                holder.seatsAvailabilityLinearLayout.setVisibility(View.VISIBLE);
                // The handler reads the already-flipped state and writes it to
                // groups/<dbUserId>/<group id>/savailability, keyed by the current user's uid
                // rather than group.getDriver_uid(). The label is updated only once the write has
                // finished.
                holder.seatAvailabilitySwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isChecked = holder.seatAvailabilitySwitch.isChecked();
                        Log.d("jdoe:GroupAdapter", "Setting seatAvailabilitySwitch to " + String.valueOf(isChecked));
                        groupDatabaseReference.child(MainActivity.dbUserId).child(group.getId()).child("savailability").setValue(isChecked)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // On success the label follows the new state. On failure
                                        // the switch is set back to the opposite of what was
                                        // attempted: for example, a failed attempt to switch on
                                        // (isChecked true) returns it to unchecked, red "Full".
                                        if (task.isSuccessful()) {
                                            if (isChecked) {
                                                holder.seatAvailabilitySwitch.setText("Available");
                                                holder.seatAvailabilitySwitch.setTextColor(getContext().getResources().getColor(R.color.colorGreenDark));
                                            } else {
                                                holder.seatAvailabilitySwitch.setText("Full");
                                                holder.seatAvailabilitySwitch.setTextColor(getContext().getResources().getColor(R.color.colorRedDark));
                                            }
                                            Toast.makeText(getContext(), "Updated seat availability", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (isChecked) {
                                                holder.seatAvailabilitySwitch.setChecked(false);
                                                holder.seatAvailabilitySwitch.setText("Full");
                                                holder.seatAvailabilitySwitch.setTextColor(getContext().getResources().getColor(R.color.colorRedDark));
                                            } else {
                                                holder.seatAvailabilitySwitch.setChecked(true);
                                                holder.seatAvailabilitySwitch.setText("Available");
                                                holder.seatAvailabilitySwitch.setTextColor(getContext().getResources().getColor(R.color.colorGreenDark));
                                            }
                                            Toast.makeText(getContext(), "Issue in updating seat availability!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                });

                // Start trip passes only the group id, under "gid", to StarttripActivity.
                holder.actionImageView.setImageResource(R.drawable.starttrip);
                holder.actionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String gname = group.getName();
                        String gid = group.getId();
                        Log.d("jdoe:AddGroupAct", "Clicked group: " + gname + " ID: " + gid);
                        Intent intent = new Intent(getContext(), StarttripActivity.class);
                        intent.putExtra("gid", gid);
                        getContext().startActivity(intent);
                    }

                });
            }
        /* put the view in myGroupView hashmap so that we can use this for next time without regenerating it.
            this is needed when you call get view when user scrolls up/down the GroupListView
         */
            myGroupsViews.put(position, groupView);
        }
        // The result is either the cached row or the one just built and cached, so it is never
        // null.
        return groupView;
    }

    /**
     * Logs each lookup and delegates to ArrayAdapter, so it returns the same item the base class
     * would.
     */
    @Nullable
    @Override
    public Group getItem(int position) {
        Log.d("jdoe:GroupAdapter", "getGroup position = " + String.valueOf(position));
        return super.getItem(position);
    }

    /**
     * Child views of one row, looked up once when the row is built. Listeners and database
     * callbacks reach the views through this object.
     */
    static class ViewHolder {
        TextView groupNameTextView;
        TextView groupDescTextView;
        TextView schoolNameTextView;
        TextView regnoTextView;
        TextView routeTextView;
        ImageView actionImageView;

        /**
         * Seat-status group: drivers use the switch, while employees see the text value for groups
         * they have not joined.
         */
        LinearLayout seatsAvailabilityLinearLayout;
        TextView seatsAvailabilityValueTextView;
        SwitchCompat seatAvailabilitySwitch;

        /**
         * Employee attendance group; it is shown only for subscribed groups after the employee's
         * entry has been read.
         */
        LinearLayout attendanceLinearLayout;
        SwitchCompat attendancePickupSwitch;
        SwitchCompat attendanceDropSwitch;

        /**
         * Driver contact group, filled from the driver's "users" record on employee rows.
         */
        LinearLayout driverLinearLayout;
        TextView driverNameTextView;
        TextView phoneTextView;
        ImageView callphoneImageView;
    }
}
