/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer, which the registry does not serve. A player
 * is a renderer and is not rebuilt: this plain view holds a title, a thumbnail, a back and a
 * fullscreen button, and hands the URL to the platform's VideoView to play, pause, resume and
 * release. Fullscreen turns the activity to landscape; called again in fullscreen, it turns it back.
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.util.ArrayList;
import java.util.List;

public class StandardGSYVideoPlayer extends FrameLayout {

    private static final List<StandardGSYVideoPlayer> players = new ArrayList<>();

    private final VideoView videoView;
    private final FrameLayout thumb;
    private final TextView title, back, fullscreen;
    private String url = "";
    private boolean touchWidget;
    private VideoAllCallBack callBack;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumb = new FrameLayout(context);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        back = button(context, "返回", Gravity.TOP | Gravity.START);
        title = button(context, "", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        fullscreen = button(context, "全屏", Gravity.BOTTOM | Gravity.END);
        videoView.setOnPreparedListener(mp -> thumb.setVisibility(GONE));
        videoView.setOnCompletionListener(mp -> {
            if (callBack != null) {
                callBack.onAutoComplete(url);
            }
        });
        players.add(this);
    }

    private TextView button(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 16, 24, 16);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /**
     * cacheWithPlay is ignored here. In GSYVideoPlayer it chooses whether the video is cached
     * while it plays.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title.setText(title);
    }

    public void setThumbImageView(View view) {
        thumb.removeAllViews();
        thumb.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumb.setVisibility(VISIBLE);
    }

    public TextView getTitleTextView() {
        return title;
    }

    public TextView getBackButton() {
        return back;
    }

    public TextView getFullscreenButton() {
        return fullscreen;
    }

    /**
     * The flag is stored but never read, so touch gestures on the player do nothing in this stub.
     * GSYVideoPlayer uses it to turn its touch gestures on or off.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
        this.touchWidget = isTouchWiget;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity activity = (Activity) context;
        boolean landscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void startPlayLogic() {
        if (url.length() == 0) {
            return;
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public void onVideoPause() {
        videoView.pause();
    }

    public void onVideoResume() {
        videoView.start();
    }

    public static void releaseAll() {
        for (StandardGSYVideoPlayer player : players) {
            player.videoView.stopPlayback();
        }
        players.clear();
    }
}
