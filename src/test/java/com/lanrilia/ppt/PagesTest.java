/*
 * Exercises the course, template and personal tabs of MainActivity. openTab stores the "open"
 * preference before launch and then switches tab, so each test starts on the wanted page. The
 * course tests wait for the three course lists, check their titles and card backgrounds, and check
 * in night mode that no listed card has a background. Template tests page the list by dragging the
 * scroll view past its bottom. Personal-tab tests size the cache, clear it, open a help page, and
 * log out through the server with a saved token.
 */
package com.lanrilia.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.activity.DetailsActivity;
import com.lanrilia.ppt.activity.MainActivity;
import com.lanrilia.ppt.activity.OtherActivity;
import com.lanrilia.ppt.activity.VideoActivity;
import com.lanrilia.ppt.tools.AppSharedUtil;
import com.lanrilia.ppt.tools.ShadowDrawable;
import com.lanrilia.ppt.view.MyScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;

public class PagesTest extends AppTest {

    private MainActivity openTab(int tab) {
        // StartTest expects this key to be stored once the first-launch dialog is agreed to, so
        // setting it first starts the app as after that step.
        AppSharedUtil.put(RuntimeEnvironment.getApplication(), "open", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tab).performClick();
        // Runs the fragment transaction the tab click posted, so the tab's views exist when the
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void coursesFillInTurnFromTheirScenes() {
        MainActivity activity = openTab(R.id.tab2);
        RecyclerView gj = activity.findViewById(R.id.f2_recy3);
        // Only the third list is waited on; the first two are read straight after, as the test
        // expects them to be filled before it.
        waitUntil(() -> gj.getAdapter() != null);

        assertEquals(List.of("认识界面", "新建与保存", "插入文本框"), names(activity.findViewById(R.id.f2_recy1)));
        assertEquals(List.of("对齐与分布", "渐变填充", "文字效果"), names(activity.findViewById(R.id.f2_recy2)));
        assertEquals(List.of("路径动画", "触发器", "VBA入门"), names(gj));
        row(gj, "触发器").performClick();
        assertEquals("126", started(VideoActivity.class).getStringExtra("id"));
        // In day mode the card gets a ShadowDrawable background; the night test checks the same
        // cards have none.
        assertTrue(activity.findViewById(R.id.f2_layout1).getBackground() instanceof ShadowDrawable);
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeDrawsNoWhiteCards() {
        MainActivity activity = openTab(R.id.tab2);
        activity.findViewById(R.id.tab4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.f2_recy3)).getAdapter() != null);

        // Home, the course tab and the personal tab have each been shown once, giving three
        // fragments.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            for (int id : new int[]{R.id.f1_layout1, R.id.f1_layout2, R.id.f2_layout1, R.id.f2_layout2, R.id.f2_layout3}) {
                View card = fragment.requireView().findViewById(id);
                // A fragment may lack a given card, so a missing view passes as well as one with
                // no background.
                assertTrue(card == null || card.getBackground() == null);
            }
        }
    }

    @Test
    public void leavingBeforeTheRepliesEndsQuietly() {
        AppSharedUtil.put(RuntimeEnvironment.getApplication(), "open", "1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView featured = activity.findViewById(R.id.f1_recy1);
        RecyclerView gj = activity.findViewById(R.id.f2_recy3);
        controller.pause().stop().destroy();

        waitUntil(() -> featured.getAdapter() != null && gj.getAdapter() != null);
    }

    /** The rows' first texts: their titles. */
    private static List<String> names(RecyclerView recy) {
        List<String> texts = rows(recy);
        // Each row gives two texts, so indices 0, 2 and 4 are the titles of the first three rows.
        return List.of(texts.get(0), texts.get(2), texts.get(4));
    }

    @Test
    public void templatesPageByTenOnPullPastBottom() {
        MainActivity activity = openTab(R.id.tab3);
        RecyclerView recy = activity.findViewById(R.id.f3_recy1);
        waitUntil(() -> recy.getAdapter() != null);
        // The first page holds ten templates; each pull adds a page, and with 22 in all the third
        // pull-up adds only 2 and shows the end-of-list toast.
        assertEquals(10, recy.getAdapter().getItemCount());

        MyScrollView scrollView = activity.findViewById(R.id.f3_scrollView);
        pullPastBottom(scrollView);
        assertEquals(20, recy.getAdapter().getItemCount());
        pullPastBottom(scrollView);
        assertEquals(22, recy.getAdapter().getItemCount());
        assertEquals("到底了", toast());

        row(recy, "年终总结模板").performClick();
        assertEquals("302", started(DetailsActivity.class).getStringExtra("id"));
    }

    private static void pullPastBottom(MyScrollView scrollView) {
        // Half of Integer.MAX_VALUE is far past any content height, so the scroll view clamps to
        // its bottom.
        scrollView.scrollTo(0, Integer.MAX_VALUE / 2);
        long t = SystemClock.uptimeMillis();
        // Down at y=300, moves to 200 and 100, up at 100: an upward drag of 200 pixels at x=100
        // while already at the bottom; every event shares time t.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            MotionEvent event = MotionEvent.obtain(t, t, e[0], 100, e[1], 0);
            scrollView.dispatchTouchEvent(event);
            event.recycle();
        }
        // Advances the main looper's clock by one second and runs what was posted for that span,
        // before the item count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void personalRowsShowAndClearTheCache() throws Exception {
        try (RandomAccessFile cache = new RandomAccessFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c"), "rw")) {
            // 1536 × 1024 = 1,572,864 bytes, which is 1.5 × 1024 × 1024, so the row shows 1.5 MB.
            cache.setLength(1536 * 1024);
        }
        MainActivity activity = openTab(R.id.tab4);
        RecyclerView recy = activity.findViewById(R.id.f4_recy);
        // Rows come as title then value; only the cache row has a non-empty value.
        assertEquals(List.of("历史记录", "", "收藏", "", "用户协议", "", "隐私条款", "", "清除缓存", "1.5 MB",
                "帮助反馈", "", "联系客服", "", "系统设置", ""), rows(recy));

        // The size view is held before the click, so the assertion below reads the same view once
        // it has been updated.
        TextView size = (TextView) row(recy, "清除缓存").findViewById(R.id.text);
        row(recy, "清除缓存").performClick();
        assertEquals("0 MB", size.getText().toString());
        assertEquals("清除成功", toast());
        assertEquals(0, activity.getCacheDir().list().length);

        row(recy, "帮助反馈").performClick();
        Intent help = started(OtherActivity.class);
        assertEquals("帮助反馈", help.getStringExtra("title"));
        // The started intent is only recorded, so the help page is built with it here to check its
        // body and header title.
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class, help).setup().get();
        assertEquals(other.getString(R.string.other_help), ((TextView) other.findViewById(R.id.other_text)).getText().toString());
        assertEquals("帮助反馈", ((TextView) other.findViewById(R.id.other_include).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void logoutThroughServerForgetsToken() {
        // A stored token makes the name clickable for logout.
        AppSharedUtil.put(RuntimeEnvironment.getApplication(), "token", "abc");
        MainActivity activity = openTab(R.id.tab4);
        TextView name = activity.findViewById(R.id.f4_name);
        name.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The name falls back to the default text once the server's logout reply is handled.
        waitUntil(() -> "个人中心".equals(name.getText().toString()));
        assertFalse(AppSharedUtil.contains(activity, "token"));
        assertEquals("退出登录成功", toast());
    }

    @Test
    public void withoutTokenTheNameAsksNothing() {
        MainActivity activity = openTab(R.id.tab4);
        TextView name = activity.findViewById(R.id.f4_name);
        assertEquals("个人中心", name.getText().toString());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        name.performClick();
        // Identity check: no new dialog may appear, and it also holds when there was no dialog at
        // all before.
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
    }
}
