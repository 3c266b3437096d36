/*
 * Turns a list of drawable resource ids into a swipeable banner of rounded, centre-cropped images.
 * The builder calls fill fields that finishConfig reads. finishConfig installs an adapter that
 * makes one ImageView per page and starts a main-thread timer that moves on one page every given
 * number of seconds and wraps to the first. initBanner has to come before addPageMargin, which
 * reads the gallery flag, and before finishConfig.
 */
package com.lanrilia.ppt.view;

import android.content.Context;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanrilia.ppt.tools.DensityUtil;

import java.util.List;

/**
 * The home page's banner: a page of images that turns by itself, set up in a chain that
 * finishConfig() applies.
 */
public class BannerViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Integer> images;
    private boolean isGallery;
    private int seconds;
    private int radius;

    /**
     * Re-posts itself after each turn, so one post keeps the banner moving until removeCallbacks.
     * With three images, page 2 turns to (2+1)%3 = 0.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            setCurrentItem((getCurrentItem() + 1) % images.size());
            handler.postDelayed(this, seconds * 1000L);
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerViewPager initBanner(List<Integer> imageResIds, boolean isGallery) {
        this.images = imageResIds;
        this.isGallery = isGallery;
        return this;
    }

    /**
     * The gap between pages and, in a gallery, the width by which the neighbours show at each side.
     */
    public BannerViewPager addPageMargin(int pageMargin, int sideMargin) {
        setPageMargin(DensityUtil.dpToPx(pageMargin));
        // Padding on both sides, with clipping to padding off, lets the neighbouring pages draw
        // inside it.
        if (isGallery) {
            setPadding(DensityUtil.dpToPx(sideMargin), 0, DensityUtil.dpToPx(sideMargin), 0);
            setClipToPadding(false);
        }
        return this;
    }

    public BannerViewPager addStartTimer(int seconds) {
        this.seconds = seconds;
        return this;
    }

    public BannerViewPager addRoundCorners(int radius) {
        // Converted with DensityUtil's rounding: 12 dp at density 2.75 is 33.5, cast to 33 px.
        this.radius = DensityUtil.dpToPx(radius);
        return this;
    }

    public BannerViewPager finishConfig() {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(images.get(position));
                image.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Clipping to this outline rounds the corners, and a radius of 0 leaves
                        // them square; radius is read each time the outline is built.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                image.setClipToOutline(true);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Removing first keeps a second finishConfig from running two timers. Zero seconds, the
        // default, leaves the banner still.
        handler.removeCallbacks(turn);
        if (seconds > 0) {
            handler.postDelayed(turn, seconds * 1000L);
        }
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so it no longer posts turns to a detached pager.
        handler.removeCallbacks(turn);
    }
}
