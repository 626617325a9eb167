/*
 * Walks the intro, profile, help and contact screens by the paths a user takes: signing in, then
 * choosing drawer entries on the role's home screen. The intro is started from a background
 * thread, so intro() polls the started-activity queue while idling the main looper. assertSlides
 * opens that intent, pages through every slide checking its description, and presses done. The
 * profile test checks that an update rewrites the name and phones while role, premium and the
 * group map survive. The subscription panel must be hidden for a driver and must show the stored
 * order id for a subscribed employee.
 */
package dorbevio.com.officeridetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Jobs 5 (app intro), 20 (profile), 21 (help) and 24 (contact us), reached as the user reaches them. */
public class ScreensTest extends AppTest {

    /** The IntroActivity started from a background thread; other started screens are passed over. */
    private Intent intro() throws InterruptedException {
        // Up to 150 rounds. It sleeps 20 ms only when the queue is empty, so a run of other
        // screens drains without waiting, and empty polling comes to about three seconds.
        for (int i = 0; i < 150; i++) {
            idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Screens other than the intro, such as the home screen, are consumed and skipped.
            if (intent != null && IntroActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
            if (intent == null) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("IntroActivity not started");
    }

    private void assertSlides(List<String> descriptions) throws InterruptedException {
        // The slide count must match both the fragment list and the pager adapter.
        IntroActivity intro = open(IntroActivity.class, intro());
        List<Fragment> slides = intro.getSlides();
        assertEquals(descriptions.size(), slides.size());
        assertEquals(descriptions.size(), intro.getPager().getAdapter().getCount());
        for (int i = 0; i < slides.size(); i++) {
            // Jumps to each page without animation and idles so that slide's view has been created
            // before its description is read.
            intro.getPager().setCurrentItem(i, false);
            idle();
            TextView description = slides.get(i).getView().findViewById(R.id.description);
            assertEquals(descriptions.get(i), description.getText().toString());
        }
        // Done must close the intro.
        intro.findViewById(R.id.done).performClick();
        idle();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void firstStartShowsTheRolesIntroAndDoneClosesIt() throws Exception {
        // A driver with firstStart set sees five slides. The flag is set again before the employee
        // signs in, together with a live expiry so the employee reaches home, and the employee
        // sees three.
        prefs.edit().putBoolean("firstStart", true).apply();
        signedIn("d1", "Dan", "driver");
        assertSlides(Arrays.asList("Create Group for your trip(s)", "Share the group code with employees",
                "Start trip on App when you start trip at starting point. Your location sharing will begin",
                "Exit trip when your trip ends. Your location sharing will be stopped",
                "That's all. Let's get started"));

        prefs.edit().putBoolean("firstStart", true).putString("expdate", "01/01/2099").apply();
        signedIn("e1", "Eve", "employee");
        assertSlides(Arrays.asList("Add ride using group code shared by driver", "Track your office ride on map",
                "That's all. Let's get started"));
    }

    @Test
    public void profileLoadsAndUpdatesKeepingRolePremiumGroupsAndShowsSubscription() {
        // The group map belongs to the driver record and must come back unchanged after the
        // update.
        HashMap<String, String> groups = new HashMap<>();
        groups.put("g7", "d9");
        put("users/d1", new User("Dan", "driver", "111", "222", true, groups));
        signedIn("d1", "Dan", "driver");
        drawer(next(DriverHomeActivity.class), "My profile");
        ProfileActivity profile = next(ProfileActivity.class);
        assertEquals("Dan", text(profile, R.id.nameEditText));
        assertEquals("111", text(profile, R.id.phone1EditText));
        assertEquals("222", text(profile, R.id.phone2EditText));
        // A driver sees no subscription panel.
        assertFalse(shown(profile, R.id.subscriptionLinearLayout));

        ((EditText) profile.findViewById(R.id.nameEditText)).setText("Daniel");
        ((EditText) profile.findViewById(R.id.phone1EditText)).setText("333");
        ((EditText) profile.findViewById(R.id.phone2EditText)).setText("444");
        // The name and both phones are saved to name, mobile and phone2. Role, premium and groups
        // are kept, and the profile closes.
        click(profile, R.id.updateButton);
        User saved = read("users/d1").getValue(User.class);
        assertEquals("Daniel", saved.name);
        assertEquals("333", saved.mobile);
        assertEquals("444", saved.phone2);
        assertEquals("driver", saved.role);
        assertEquals(Boolean.TRUE, saved.premium);
        assertEquals(groups, saved.groups);
        assertTrue(profile.isFinishing());

        // The employee has a subscription row keyed by its order id, so the panel shows that id.
        prefs.edit().putString("expdate", "01/01/2099").apply();
        put("users/e1", new User("Eve", "employee", "555", true));
        put("subscriptions/e1/GPA.42", new Subscription("GPA.42", "tok", 0L, "01/01/2099"));
        signedIn("e1", "Eve", "employee");
        drawer(next(EmployeeHomeActivity.class), "My profile");
        profile = next(ProfileActivity.class);
        assertTrue(shown(profile, R.id.subscriptionLinearLayout));
        assertEquals("GPA.42", text(profile, R.id.orderidTextView));
    }

    @Test
    public void helpShowsTheRolesTextWithTheIntroOnTop() throws Exception {
        prefs.edit().putString("expdate", "01/01/2099").apply();
        signedIn("e1", "Eve", "employee");
        drawer(next(EmployeeHomeActivity.class), "Help");
        HelpActivity help = next(HelpActivity.class);
        // Greeting and help text differ by role, and opening help also starts the intro, which
        // intro() finds on the background thread.
        assertEquals("Hello Employee,", text(help, R.id.roleTextView));
        assertTrue(text(help, R.id.helpTextView).startsWith("1) Use 'Add Ride' option to find your ride"));
        intro();

        signedIn("d1", "Dan", "driver");
        drawer(next(DriverHomeActivity.class), "Help");
        help = next(HelpActivity.class);
        assertEquals("Hello Driver,", text(help, R.id.roleTextView));
        assertTrue(text(help, R.id.helpTextView).startsWith("1) Use 'Add Group' to add new group"));
        intro();
    }

    @Test
    public void contactUsLinksTheSupportMailAndUpCloses() {
        signedIn("d1", "Dan", "driver");
        drawer(next(DriverHomeActivity.class), "Contact us");
        ContactusActivity contact = next(ContactusActivity.class);
        // The email text must carry exactly one link, a mailto span.
        URLSpan[] links = ((TextView) contact.findViewById(R.id.emailTextView)).getUrls();
        assertEquals(1, links.length);
        assertEquals("mailto:support@dorbevio.com", links[0].getURL());
        // The up button must finish the screen.
        shadowOf(contact).clickMenuItem(android.R.id.home);
        assertTrue(contact.isFinishing());
    }
}
