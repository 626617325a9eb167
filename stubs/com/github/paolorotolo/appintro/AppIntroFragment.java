/*
 * Stand-in for AppIntro's AppIntroFragment with newInstance(SliderPage), which is newer than the
 * served AppIntro 4.1.0 (the build leaves the AAR's own AppIntroFragment out). The slide is shown
 * by the served AppIntroBaseFragment from its arguments, in AppIntro's own slide layout.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;

import com.github.paolorotolo.appintro.model.SliderPage;

public final class AppIntroFragment extends AppIntroBaseFragment {

    public static AppIntroFragment newInstance(SliderPage sliderPage) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, sliderPage.getTitle() == null ? null : sliderPage.getTitle().toString());
        args.putString(ARG_DESC, sliderPage.getDescription() == null ? null : sliderPage.getDescription().toString());
        args.putInt(ARG_DRAWABLE, sliderPage.getImageDrawable());
        args.putInt(ARG_BG_COLOR, sliderPage.getBgColor());
        AppIntroFragment slide = new AppIntroFragment();
        slide.setArguments(args);
        return slide;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_intro;
    }
}
