/*
 * Checks the splash hand-off: the splash opens through AppTest's open, the main looper's clock
 * runs on, and then the splash must be finishing and MainActivity must be the next started
 * activity.
 */
package dorbevio.com.officeridetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

/** Job 1: the splash fades, MainActivity opens and the splash finishes. */
public class StartTest extends AppTest {

    @Test
    public void splashHandsOverToMainActivity() {
        FlashLogoActivity splash = open(FlashLogoActivity.class, new Intent());
        // Three seconds of looper time let the splash's timed work run, so the hand-off must fire
        // within that span for the asserts to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
