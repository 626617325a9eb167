/*
 * Covers the entry flow in MainActivity: a first sign-in through the sign-in screen, a new user
 * registering through the role form, and routing of a returning user whose record is already in
 * users/<uid>. signIn answers MainActivity's sign-in request by building the sign-in activity from
 * the requested intent, filling it in or backing out, and handing its result back through
 * receiveResult. getStarted presses the form's last child. Tests check the preferences that
 * sign-in resets, the User record that registration writes, and the home screen each route ends
 * on.
 */
package dorbevio.com.officeridetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2, 3 and 4 (a driver's route): sign in, register, and a returning user's route. */
public class SignInTest extends AppTest {

    /** MainActivity with no user asks the sign-in screen, which answers as a user fills it. */
    private void signIn(MainActivity main, String name, String email, boolean back) {
        // With no user, MainActivity must have asked for the sign-in action for a result; that
        // request is replayed in a real SignInActivity.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.firebase.ui.auth.SIGN_IN", request.intent.getAction());
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, new Intent(request.intent)).setup().get();
        if (back) {
            screen.onBackPressed();
        } else {
            // Fields are found by position inside the content view's first child: name first,
            // email second, the submit control third.
            ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText(name);
            ((EditText) form.getChildAt(1)).setText(email);
            form.getChildAt(2).performClick();
        }
        assertTrue(screen.isFinishing());
        // The screen's result code goes back to MainActivity against the original request intent,
        // with no data.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        idle();
    }

    /**
     * Presses the last child of the outer form, which these tests use as the get-started button.
     */
    private static void getStarted(MainActivity main) {
        ViewGroup form = main.findViewById(R.id.outerLinearLayout);
        form.getChildAt(form.getChildCount() - 1).performClick();
        idle();
    }

    @Test
    public void signingInResetsPrefsAndBackClosesTheApp() {
        // A stale role and expiry are stored first so the test can check that sign-in resets them:
        // role becomes an empty string, expdate is removed and firstStart is set. The signed-in
        // uid must also be copied into MainActivity.dbUserId.
        prefs.edit().putString("userrole", "employee").putString("expdate", "01/01/2099").apply();
        MainActivity main = open(MainActivity.class, new Intent());
        signIn(main, "Asha", "asha@example.com", false);
        assertEquals("Signed In", toast());
        assertEquals("Asha", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), MainActivity.dbUserId);
        assertEquals("", prefs.getString("userrole", null));
        assertNull(prefs.getString("expdate", null));
        assertTrue(prefs.getBoolean("firstStart", false));
        // No users/<uid> yet: the registration form shows.
        assertTrue(shown(main, R.id.outerLinearLayout));

        // After signing out, backing out of the sign-in screen must finish MainActivity.
        FirebaseAuth.getInstance().signOut();
        MainActivity again = open(MainActivity.class, new Intent());
        signIn(again, null, null, true);
        assertTrue(again.isFinishing());
    }

    @Test
    public void newDriverRegistersThroughTheForm() {
        // The user is already signed in but has no users/d1 record, so the registration form
        // shows.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("d1", "Ravi", "ravi@example.com"));
        MainActivity main = open(MainActivity.class, new Intent());
        assertTrue(shown(main, R.id.outerLinearLayout));

        // Flipping the role switch selects driver: the driver image shows, textView4 is fully
        // opaque and textView is dimmed to half.
        click(main, R.id.userroleSwitch);
        ImageView roleImage = main.findViewById(R.id.userroleImageView);
        assertEquals(R.drawable.driver, shadowOf(roleImage.getDrawable()).getCreatedFromResId());
        assertEquals(1f, ((TextView) main.findViewById(R.id.textView4)).getAlpha(), 0f);
        assertEquals(0.5f, ((TextView) main.findViewById(R.id.textView)).getAlpha(), 0f);

        // Empty fields give a toast and write no record.
        getStarted(main);
        assertEquals("Please enter details", toast());
        assertFalse(read("users/d1").exists());

        ((EditText) main.findViewById(R.id.nameEditText)).setText("Ravi K");
        ((EditText) main.findViewById(R.id.mobileEditText)).setText("98450");
        // With a name and mobile filled in, a confirm dialog names the chosen role. Confirming
        // writes users/d1 with premium set true, stores the role preference and opens the driver
        // home.
        getStarted(main);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have selected your role as DRIVER", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        User user = read("users/d1").getValue(User.class);
        assertEquals("Ravi K", user.getName());
        assertEquals("driver", user.getRole());
        assertEquals("98450", user.getMobile());
        assertTrue(user.getPremium());
        assertEquals("driver", prefs.getString("userrole", ""));
        next(DriverHomeActivity.class);
    }

    @Test
    public void returningUserIsRoutedFromTheDatabase() {
        // The stored record has premium false. Opening MainActivity copies role and premium into
        // the preferences, goes straight to driver home and finishes itself.
        put("users/d1", new User("Ravi", "driver", "999", false));
        FirebaseAuth.getInstance().signIn(new FirebaseUser("d1", "Ravi", "ravi@example.com"));
        MainActivity main = open(MainActivity.class, new Intent());
        assertEquals("driver", prefs.getString("userrole", ""));
        assertFalse(prefs.getBoolean("premium", true));
        DriverHomeActivity home = next(DriverHomeActivity.class);
        assertEquals("Hello Ravi", text(home, R.id.nameTextView));
        assertTrue(main.isFinishing());
    }
}
