/*
 * Shows help text for the current role, with the employee steps when MainActivity.dbUserrole is
 * "employee" and the driver steps otherwise. It then starts IntroActivity on top of this screen.
 * The Up arrow in the action bar closes the screen.
 */
package dorbevio.com.officeridetracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Enables the Up arrow, which onOptionsItemSelected handles by finishing this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView roleTextView = findViewById(R.id.roleTextView);
        TextView helpTextView = findViewById(R.id.helpTextView);
        String employee_help = "1) Use 'Add Ride' option to find your ride\n" +
                "2) Please ask your driver to share the group code and use the same to add the ride to your track list\n" +
                "3) Once you have added the ride,\n" +
                "       - You can track the ride location by clicking on the map icon\n" +
                "       - You can call the driver by clicking on the call icon or the phone number\n" +
                "       - If you are taking off to work or if you are going on vacation or if you don't need pickup or drop on a particular day, You can update driver by turning off the pickup or drop or both switches\n" +
                "       - If you want to delete the ride from your list, You can long press the ride to get option to delete\n" +
                "4) Take some time to explore the menu options in the home screen. They are self explanatory\n" +
                "5) Should you need any assistance, goto 'Contact us' in the menu\n";

        String driver_help = "1) Use 'Add Group' to add new group\n" +
                "       - A group means a group of employees you pick/drop in a trip\n" +
                "       - You need to create separate group for every trip. Say, If you are doing 2 trips for 2 separate group of employees, you need to create two groups\n" +
                "       - You may add your vehicles from the 'Add Group' screen by clicking on 'Add new vehicle' button\n" +
                "       - Keep the 'Seats availability' switch turned on, if you have seats available in this group. It will help employees in need\n" +
                "       - Enter all the details properly like pickup/drop timings and route you take, since this will help employees\n" +
                "2) When you start the pickup/drop trip, Click on 'START' icon in the group which will take you to 'Current Trip' screen\n" +
                "3) In the 'Current Trip' screen,\n" +
                "       - You can see list of employees with contact details in the group with attendance for pickup and drop for each employee\n" +
                "       - If you want to add a new employee to this group or if you want to know the group code, click on the icon at the top right\n" +
                "       - If you need to call the employee, click on the call icon or the phone number\n" +
                "       - If you want to remove an employee from the group, click on delete icon\n" +
                "       - Please note that your location will be shared only when you are in this screen\n" +
                "4) If you don't have any free seats in a group, turn off the 'Seats availability' switch in the group\n" +
                "5) If you want to delete a group, do long press on the group\n" +
                "6) Take some time to explore the menu options in the home screen. They are self explanatory\n" +
                "7) Should you need any assistance, goto 'Contact us' in the menu\n";

        // Only the exact value "employee" gets the employee text; every other role, whatever its
        // value, sees the driver instructions.
        if (MainActivity.dbUserrole.equals("employee")) {
            roleTextView.setText("Hello Employee,");
            helpTextView.setText(employee_help);
        } else {
            roleTextView.setText("Hello Driver,");
            helpTextView.setText(driver_help);
        }

        // This runs on every onCreate, so the intro opens each time the activity is created,
        // including when it is recreated, and the help screen stays underneath it.
        appIntro();
    }



    /**
     * Builds the intent on a new background thread, then posts startActivity to the UI thread with
     * runOnUiThread. The thread does nothing else and ends once the post is made.
     */
    public void appIntro() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent i = new Intent(getApplicationContext(), IntroActivity.class);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(i);
                    }
                });
            }
        });
        t.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action-bar Up arrow; finishing returns to whatever screen lies
        // below instead of starting a parent activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
