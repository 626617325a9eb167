/*
 * Supplies one list row per Vehicle, showing its name, registration number and seat count. Each
 * row is inflated once per position, filled from the item at that position and kept in a
 * position-keyed map; later getView calls for that position return the stored view as is, and
 * convertView is not used.
 */
package dorbevio.com.officeridetracker;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VehicleAdapter extends ArrayAdapter<Vehicle> {

    /**
     * Built row views keyed by list position; nothing is ever removed, so the map holds one view
     * for every position shown so far.
     */
    private Map<Integer, View> myVehiclesViews;

    public VehicleAdapter(Context context, int resource, ArrayList<Vehicle> objects) {
        super(context, resource, objects);
        Log.i("dev:VehicleAdapter", "VehicleAdapter constructor called...");
        myVehiclesViews = new HashMap<>();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vehicleView = myVehiclesViews.get(position);
        Log.i("dev:VehicleAdapter", "In getView()...");
        if (vehicleView == null) {
            Log.i("dev:VehicleAdapter", "group is null");
            // The adapter's context must be an Activity, because any other Context fails this
            // cast.
            LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
            vehicleView = layoutInflater.inflate(R.layout.vehicle_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.vnameTextView = vehicleView.findViewById(R.id.vnameTextView);
            viewHolder.vregnoTextView = vehicleView.findViewById(R.id.vregnoTextView);
            viewHolder.seatsTextView = vehicleView.findViewById(R.id.seatsTextView);
            Vehicle vehicle = getItem(position);
            Log.i("dev:VehicleAdapter", vehicle.toString());
            viewHolder.vnameTextView.setText(vehicle.name);
            viewHolder.vregnoTextView.setText(vehicle.regno);
            // String.valueOf turns the seat value into text, since a bare int passed to setText
            // would be read as a string resource id.
            viewHolder.seatsTextView.setText(String.valueOf(vehicle.seats_available));
            myVehiclesViews.put(position, vehicleView);
        }
        return vehicleView;
    }

    @Nullable
    @Override
    public Vehicle getItem(int position) {
        Log.i("dev:VehicleAdapter", "getVehicle position = " + String.valueOf(position));
        return super.getItem(position);
    }

    /**
     * Holds the three row TextViews only while a new row is being filled; it is not attached to
     * the view as a tag.
     */
    static class ViewHolder {
        TextView vnameTextView;
        TextView vregnoTextView;
        TextView seatsTextView;
    }
}
