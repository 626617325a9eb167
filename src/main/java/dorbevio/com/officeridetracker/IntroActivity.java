/*
 * Shows an onboarding slideshow whose slides depend on the user's role, using the AppIntro
 * library. onCreate reads "userrole" from the same preferences file that MainActivity writes to.
 * It builds five slide pages with shared titles and alternating colours, then fills in text and
 * images and adds slides for the role alone. Pressing Skip or Done closes the activity after the
 * library's own handling.
 */
package dorbevio.com.officeridetracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

public class IntroActivity extends AppIntro {
    /**
     * Opened once in onCreate and read only for the role.
     */
    public SharedPreferences sharedPreferences;
    private ActionBar actionBar;
    /**
     * Holds the stored role, or "" when no role has been saved, in which case no slides are added.
     */
    public String sp_userrole;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ridelog:IntroActivity","In onCreate()...");
        // The result is dereferenced directly, so the activity theme must provide a support action
        // bar.
        actionBar=getSupportActionBar();
        actionBar.hide();

        // Same file name and key that MainActivity uses, so the role chosen or loaded there
        // decides the slides shown here.
        sharedPreferences = getSharedPreferences("dorbevio.com.officeridetracker", Context.MODE_PRIVATE);
        sp_userrole=sharedPreferences.getString("userrole", "");

        // Slide 1
        SliderPage sliderPage1 = new SliderPage();
        sliderPage1.setTitle("Step 1");
        sliderPage1.setBgColor(getResources().getColor(R.color.colorAccent));

        // Slide 2
        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle("Step 2");
        sliderPage2.setBgColor(getResources().getColor(R.color.colorOlive));

        // Slide 3
        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle("Step 3");
        sliderPage3.setBgColor(getResources().getColor(R.color.colorAccent));

        // Slide 4
        SliderPage sliderPage4 = new SliderPage();
        sliderPage4.setTitle("Step 4");
        sliderPage4.setBgColor(getResources().getColor(R.color.colorOlive));

        // Slide 5
        SliderPage sliderPage5 = new SliderPage();
        // Slide 5 gets no title and closes the slideshow for both roles.
        sliderPage5.setBgColor(getResources().getColor(R.color.colorAccent));

        // Only "driver" and "employee" match; any other value adds no slides, and there is no
        // default branch.
        switch (sp_userrole) {
            case "driver":
                sliderPage1.setDescription("Create Group for your trip(s)");
                sliderPage1.setImageDrawable(R.drawable.slide1);

                sliderPage2.setDescription("Share the group code with employees");
                sliderPage2.setImageDrawable(R.drawable.slide2);

                sliderPage3.setDescription("Start trip on App when you start trip at starting point. Your location sharing will begin");
                sliderPage3.setImageDrawable(R.drawable.slide3);

                sliderPage4.setDescription("Exit trip when your trip ends. Your location sharing will be stopped");
                sliderPage4.setImageDrawable(R.drawable.slide4);

                sliderPage5.setDescription("That's all. Let's get started");
                sliderPage5.setImageDrawable(R.drawable.slide5);

                // Slide order follows the order of the addSlide calls: Step 1 through Step 4, then
                // the closing slide.
                addSlide(AppIntroFragment.newInstance(sliderPage1));
                addSlide(AppIntroFragment.newInstance(sliderPage2));
                addSlide(AppIntroFragment.newInstance(sliderPage3));
                addSlide(AppIntroFragment.newInstance(sliderPage4));
                addSlide(AppIntroFragment.newInstance(sliderPage5));
                break;

            // Employees see three slides. Slides 3 and 4 keep their titles and colours but get no
            // description or image and are never added.
            case "employee":
                sliderPage1.setDescription("Add ride using group code shared by driver");
                sliderPage1.setImageDrawable(R.drawable.eslide1);

                sliderPage2.setDescription("Track your office ride on map");
                sliderPage2.setImageDrawable(R.drawable.eslide2);

                sliderPage5.setDescription("That's all. Let's get started");
                sliderPage5.setImageDrawable(R.drawable.slide5);

                addSlide(AppIntroFragment.newInstance(sliderPage1));
                addSlide(AppIntroFragment.newInstance(sliderPage2));
                addSlide(AppIntroFragment.newInstance(sliderPage5));
        }
    }

    /**
     * Skip and Done both finish, returning to whatever activity lies beneath this one in the back
     * stack.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
