/*
 * Drives VideoActivity against AppTest's server and checks the page that the reply fills: episode
 * switching, the toast for an unknown id, back in and out of fullscreen, collecting, history rows
 * and the pay gate on episodes. Each test opens the activity through open() and then uses
 * waitUntil to let replies and image loads reach the main looper before asserting. Rows written
 * through LitePal and the static switches of MyApplication outlive a single activity, so visit()
 * closes each activity before the next opens, and resetSwitches restores the switches after every
 * test.
 */
package com.lanrilia.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.activity.OtherActivity;
import com.lanrilia.ppt.activity.VideoActivity;
import com.lanrilia.ppt.sql.Collection;
import com.lanrilia.ppt.sql.History;
import com.lanrilia.ppt.tools.AppSharedUtil;

import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class VideoTest extends AppTest {

    /**
     * The switches are static, so the "1" that paySwitchGatesEpisodes sets would otherwise stay in
     * force for every test that runs after it.
     */
    @After
    public void resetSwitches() {
        MyApplication.setPaySwitch("0");
        MyApplication.setMemberFlag("");
    }

    /**
     * Passes the material id in the "id" extra and runs create, start and resume. The server's
     * reply comes later, so callers must still wait before reading the page.
     */
    private static ActivityController<VideoActivity> open(String id) {
        return Robolectric.buildActivity(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoActivity.class).putExtra("id", id)).setup();
    }

    private static String text(VideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void videoPageFillsAndSwitchesEpisodes() {
        VideoActivity activity = open("101").get();
        RecyclerView episodes = activity.findViewById(R.id.recy_course);
        RecyclerView recommended = activity.findViewById(R.id.recy_Recommended);
        // The page is read only after the recommended list has received its adapter.
        waitUntil(() -> recommended.getAdapter() != null);

        assertEquals("1707 人观看", text(activity, R.id.hits));
        assertEquals("PPT零基础入门", text(activity, R.id.material_name));
        assertEquals("精选教程", text(activity, R.id.video_title));
        // rows() measures and lays out the list, so this compares the texts of the episodes
        // actually shown.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8"), rows(episodes));
        assertEquals(4, recommended.getAdapter().getItemCount());

        ViewGroup player = activity.findViewById(R.id.player);
        // In the player, child 0 is the VideoView that startPlayLogic handed the URL to, and the
        // path ends in the material id (101 here).
        assertTrue(shadowOf((VideoView) player.getChildAt(0)).getVideoURIString().endsWith("/files/video/101.mp4"));
        // Child 1 is the thumbnail frame. The image placed in it gets its drawable only once the
        // image load finishes, which is why the test waits for it.
        ImageView thumb = (ImageView) ((ViewGroup) player.getChildAt(1)).getChildAt(0);
        waitUntil(() -> thumb.getDrawable() != null);

        // Episode 7 stands for material 107, so the name, the title and the video URL all change
        // to that material's values.
        row(episodes, "7").performClick();
        waitUntil(() -> text(activity, R.id.material_name).equals("平滑切换"));
        assertEquals("精选教程进阶", text(activity, R.id.video_title));
        assertTrue(shadowOf((VideoView) player.getChildAt(0)).getVideoURIString().endsWith("/files/video/107.mp4"));
    }

    @Test
    public void unknownMaterialToastsServerMessage() {
        open("999");
        waitUntil(() -> "素材不存在".equals(toast()));
    }

    @Test
    public void backLeavesFullscreenBeforeClosing() {
        VideoActivity activity = open("101").get();
        waitUntil(() -> text(activity, R.id.material_name).length() > 0);
        ((ViewGroup) activity.findViewById(R.id.player)).getChildAt(4).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The first back only turns the screen back to portrait. A second back, made while already
        // in portrait, is what finishes the activity.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void collectTogglesItsRow() {
        VideoActivity activity = open("102").get();
        waitUntil(() -> text(activity, R.id.material_name).length() > 0);
        // The first click stores a Collection row for 102 with its name, and the second click
        // deletes that row. The count check makes sure a single click adds exactly one row.
        activity.findViewById(R.id.video_sc).performClick();
        assertEquals("已收藏", text(activity, R.id.video_sc));
        List<Collection> rows = LitePal.where("ids = ?", "102").find(Collection.class);
        assertEquals("版式设计原则", rows.get(0).getName());
        assertEquals(1, rows.size());

        activity.findViewById(R.id.video_sc).performClick();
        assertEquals("收藏", text(activity, R.id.video_sc));
        assertTrue(LitePal.where("ids = ?", "102").find(Collection.class).isEmpty());
    }

    @Test
    public void historyKeepsOneRowPerMaterialNewestFirst() throws InterruptedException {
        visit("101");
        visit("102");
        String first = LitePal.where("ids = ?", "101").find(History.class).get(0).getTime();
        Thread.sleep(1100); // the stored time counts whole seconds
        visit("101");

        List<History> rows = LitePal.where("ids = ?", "101").find(History.class);
        // Visiting 101 a second time updates its existing row and does not add a new one. The row
        // count stays 1 while the stored time changes.
        assertEquals(1, rows.size());
        assertNotEquals(first, rows.get(0).getTime());
        assertEquals("PPT零基础入门", rows.get(0).getName());

        // OtherActivity with the title "历史记录" lists the History rows. 101 was visited last, so it
        // comes first; 102's name appears at index 3, after the first row's texts.
        OtherActivity history = Robolectric.buildActivity(OtherActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OtherActivity.class).putExtra("title", "历史记录")).setup().get();
        RecyclerView recy = history.findViewById(R.id.other_recy);
        List<String> texts = rows(recy);
        assertEquals(2, recy.getAdapter().getItemCount());
        assertEquals("PPT零基础入门", texts.get(0));
        assertEquals("版式设计原则", texts.get(3));
        row(recy, "版式设计原则").performClick();
        // started() skips any activities started earlier and returns the VideoActivity intent,
        // whose id must be the id of the clicked row.
        assertEquals("102", started(VideoActivity.class).getStringExtra("id"));
    }

    private static void visit(String id) {
        ActivityController<VideoActivity> controller = open(id);
        waitUntil(() -> text(controller.get(), R.id.material_name).length() > 0);
        // Destroying the activity before the next visit means each visit runs the full lifecycle
        // of its own activity.
        controller.pause().stop().destroy();
    }

    @Test
    public void paySwitchGatesEpisodes() {
        // With the switch at "1", an episode click is checked first for a stored token and then
        // for membership. Both checks fail here, so the material stays 101.
        MyApplication.setPaySwitch("1");
        VideoActivity activity = open("101").get();
        RecyclerView episodes = activity.findViewById(R.id.recy_course);
        waitUntil(() -> episodes.getAdapter() != null);

        row(episodes, "2").performClick();
        assertEquals("请先登录", toast());
        // Once a token is stored, the click gets past the login check. The member flag, cleared in
        // resetSwitches, then blocks it.
        AppSharedUtil.put(activity, "token", "abc");
        row(episodes, "2").performClick();
        assertEquals("您不是会员", toast());
        assertEquals("PPT零基础入门", text(activity, R.id.material_name));
    }
}
