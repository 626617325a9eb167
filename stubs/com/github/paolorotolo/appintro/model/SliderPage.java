/*
 * Stand-in for AppIntro's model.SliderPage, which is newer than the served AppIntro 4.1.0: the
 * content of one intro slide.
 */
package com.github.paolorotolo.appintro.model;

/**
 * This stub keeps only title, description, image and background, while AppIntro's SliderPage also
 * holds text colours.
 */
public class SliderPage {
    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;
    private int bgColor;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
