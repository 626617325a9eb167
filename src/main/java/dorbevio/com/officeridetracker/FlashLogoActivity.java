/*
 * Shows a splash screen. It hides the action bar, fades the logo each time the activity resumes,
 * and when the animation ends opens MainActivity and finishes itself so Back does not return here.
 * onCreate loads the animation and its listener, and onResume starts it through fade.
 */
package dorbevio.com.officeridetracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class FlashLogoActivity extends AppCompatActivity
{
    private ImageView flashLogoImageView;
    private Animation fadeAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_logo);

        Log.d("appdev:MainActivity", "In onCreate()...");

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null when the theme has no action bar, so it is checked
        // before hiding.
        if (actionBar != null)
        {
            actionBar.hide();
        }

        flashLogoImageView = findViewById(R.id.flashLogoImageView);

        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                Log.d("appdev:MainActivity", "In onAnimationEnd()...");

                // Hides the logo so it does not reappear after the fade while MainActivity is
                // starting.
                flashLogoImageView.setVisibility(ImageView.INVISIBLE);
                Intent i=new Intent(getApplicationContext(),MainActivity.class);
                startActivity(i);

                // Finishing removes the splash from the back stack.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    /**
     * Looks up the logo view again and starts the animation loaded in onCreate, so onCreate must
     * run first.
     */
    public void fade()
    {
        ImageView image = findViewById(R.id.flashLogoImageView);

        Log.d("appdev:MainActivity", "In fade()...");
        image.startAnimation(fadeAnimation);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Log.d("appdev:MainActivity", "In onResume()...");
        fade();
    }
}
