/*
 * Stand-in for the GSYVideoPlayer callback (see video/StandardGSYVideoPlayer.java).
 */
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    void onAutoComplete(String url);
}
