/*
 * Stand-in for GSYVideoPlayer's OrientationUtils (see video/StandardGSYVideoPlayer.java): it
 * reports the orientation that the player's fullscreen set on the activity.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {

    private final Activity activity;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        this.activity = activity;
    }

    public int getScreenType() {
        return activity.getRequestedOrientation();
    }

    /** The stand-in follows no sensor, so there is no listener to release. */
    public void releaseListener() {
    }
}
