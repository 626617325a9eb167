/*
 * Shows each Employee of a list as a row with name, ID, pickup and drop icons, two phone numbers
 * with dial buttons, and a delete button. getView builds a row the first time its position is
 * requested, fills it from getItem, wires its listeners and stores it in the position cache. Later
 * calls for that position return the stored view. The delete button asks for confirmation in a
 * dialog, then sets a blocked flag for the employee in Firebase and hides the row once the write
 * succeeds.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EmployeeAdapter extends ArrayAdapter<Employee> {

    /**
     * Holds the row's widgets only while getView fills them; it is a local variable for each build
     * and is not attached to the view.
     */
    static class ViewHolder {
        TextView nameTextView;
        TextView classSectionTextView;
        ImageView pickupImageView;
        ImageView dropImageView;
        TextView phone1TextView;
        ImageView callphone1ImageView;
        TextView phone2TextView;
        ImageView callphone2ImageView;
        ImageButton blockImageButton;
        ImageView expandCollapseImageView;
    }

    // Each row view is built once and cached by its position.
    private Map<Integer, View> myStudentsViews = new HashMap<>();
    /**
     * Resolved once per adapter from MainActivity's static database and user id, so both must be
     * set before the adapter is created; every delete writes below groups/<user id>.
     */
    private DatabaseReference studentsDatabaseReference = MainActivity.firebaseDatabase.getReference().child("groups").child(MainActivity.dbUserId);

    /**
     * The resource id goes to ArrayAdapter, but getView inflates employee_layout itself.
     */
    public EmployeeAdapter(Context context, int resource, ArrayList<Employee> objects) {
        super(context, resource, objects);
        Log.i("jordan:StudentAdapter", "StudentAdapter constructor called...");
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup groupParent) {
        // convertView is not used: a position found in the cache returns its stored view
        // unchanged, so a row keeps the text and icons set when it was first built. For example,
        // position 3 is inflated on its first request, and the same View object comes back on each
        // later one.
        View view = myStudentsViews.get(position);
        Log.i("jordan:StudentAdapter", "In getView()...");
        if (view == null) {
            Log.d("jordan:StudentAdapter","group is null");
            // The context is cast to Activity to get its layout inflater, so the adapter must be
            // created with an Activity context.
            view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.employee_layout, groupParent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameTextView = view.findViewById(R.id.nameTextView);
            viewHolder.classSectionTextView = view.findViewById(R.id.classSectionTextView);
            viewHolder.pickupImageView = view.findViewById(R.id.pickupImageView);
            viewHolder.dropImageView = view.findViewById(R.id.dropImageView);
            viewHolder.phone1TextView = view.findViewById(R.id.phone1TextView);
            viewHolder.callphone1ImageView = view.findViewById(R.id.callphone1ImageView);
            viewHolder.phone2TextView = view.findViewById(R.id.phone2TextView);
            viewHolder.callphone2ImageView = view.findViewById(R.id.callphone2ImageView);
            viewHolder.blockImageButton = view.findViewById(R.id.blockImageButton);
            // Declared final so the delete listeners below act on the employee this row was built
            // for.
            final Employee student = getItem(position);
            viewHolder.nameTextView.setText(student.name);
            viewHolder.classSectionTextView.setText("ID : "+student.class_section);
            // A true flag shows the present icon and false shows the absent one; the drop flag
            // follows the same rule.
            if (student.pickup) {
                viewHolder.pickupImageView.setImageResource(R.drawable.present);
            } else {
                viewHolder.pickupImageView.setImageResource(R.drawable.absent);
            }
            if (student.drop) {
                viewHolder.dropImageView.setImageResource(R.drawable.present);
            } else {
                viewHolder.dropImageView.setImageResource(R.drawable.absent);
            }
            // Java string concatenation prints a null number as the word null.
            viewHolder.phone1TextView.setText("Phone1 : " + student.phone1);
            viewHolder.phone2TextView.setText("Phone2 : " + student.phone2);
            // The tag carries the number to the listener. A missing number leaves the tag null,
            // and the dialer then opens empty.
            viewHolder.callphone1ImageView.setTag(student.phone1);
            viewHolder.callphone1ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String phoneNumber = view.getTag() == null ? "" : view.getTag().toString();
                    Log.i("jordan:StudentAdapter", "Clicked " + phoneNumber);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // With phone1 "5550100" the URI is tel:5550100. ACTION_DIAL only opens the
                    // dialer with the number filled in; it does not place the call.
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    getContext().startActivity(intent);
                }
            });
            // Uses the same dial path as phone1, reading the number from this image view's own
            // tag.
            viewHolder.callphone2ImageView.setTag(student.phone2);
            viewHolder.callphone2ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String phoneNumber = view.getTag() == null ? "" : view.getTag().toString();
                    Log.i("jordan:StudentAdapter", "Clicked " + phoneNumber);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    getContext().startActivity(intent);
                }
            });
            viewHolder.blockImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getContext().getResources().getString(R.string.confirmAlertTitle))
                            .setMessage("Do you want to delete " + student.name + "?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the blocked child of groups/<user
                                    // id>/<groupID>/employees/<parent_uid> is set to true; the
                                    // Employee stays in the adapter's list.
                                    studentsDatabaseReference.child(student.groupID).child("employees").child(student.parent_uid).child("blocked").setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Toast.makeText(getContext(), "Deleted", Toast.LENGTH_SHORT).show();
                                                // Runs after the asynchronous write completes. The
                                                // row is looked up in the cache by the captured
                                                // position and hidden with GONE rather than removed.
                                                myStudentsViews.get(position).setVisibility(View.GONE);
                                            } else {
                                                Toast.makeText(getContext(), "Unable to delete", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                    // getButton returns the buttons only after show() has built the dialog, so the
                    // colours are set here and not on the builder.
                    Button yesButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    yesButton.setTextColor(getContext().getResources().getColor(R.color.colorRedDark));
                    Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    cancelButton.setTextColor(getContext().getResources().getColor(R.color.colorGreenDark));
                }
            });
            myStudentsViews.put(position, view);
        }
        return view;
    }

    @Nullable
    @Override
    public Employee getItem(int position) {
        // Logs each lookup, then delegates to ArrayAdapter, which reads from the list passed to
        // the constructor.
        Log.i("jordan:StudentAdapter", "getStudent position = " + String.valueOf(position));
        return super.getItem(position);
    }
}
