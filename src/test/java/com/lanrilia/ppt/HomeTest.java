/*
 * Drives the home page of MainActivity and the update flow against the StubServer set up in
 * AppTest. The tests read the featured and hot lists once replies land, click rows and a section
 * heading, and check which activity each click starts with which extra. One test swaps the shared
 * server for one fed from an empty file to check the lists stay empty. Another waits for the
 * update screen to be started, builds it by hand, accepts its dialog and waits for the package
 * file to be written.
 */
package com.lanrilia.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.activity.ListActivity;
import com.lanrilia.ppt.activity.MainActivity;
import com.lanrilia.ppt.activity.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;

import appserver.StubServer;
import update.UpdateAppActivity;

public class HomeTest extends AppTest {

    @Test
    public void featuredAndHotSectionsOpenVideosAndScenes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView featured = activity.findViewById(R.id.f1_recy1);
        RecyclerView hot = activity.findViewById(R.id.f1_recy2);
        // Only the hot list is waited on; the featured rows are read at once after, so the test
        // expects both replies to have been handled by the time the hot list has its adapter.
        waitUntil(() -> hot.getAdapter() != null);

        assertEquals(List.of("PPT零基础入门", "从打开软件到做出第一页", "1707次观看", "版式设计原则", "1714次观看",
                "配色速成", "1721次观看", "字体搭配", "1728次观看", "图片处理技巧", "1735次观看"), rows(featured));
        assertEquals(List.of("一键美化", "1763次观看", "SmartArt图形", "1770次观看", "母版与版式", "1777次观看",
                "演讲者视图", "1784次观看"), rows(hot));

        row(featured, "PPT零基础入门").performClick();
        // started() drops each intent it passes over, so each click's intent is read right after
        // that click and earlier ones cannot match.
        assertEquals("101", started(VideoActivity.class).getStringExtra("id"));
        row(featured, "配色速成").performClick();
        assertEquals("103", started(VideoActivity.class).getStringExtra("id"));
        row(hot, "母版与版式").performClick();
        assertEquals("111", started(VideoActivity.class).getStringExtra("id"));

        ((TextView) activity.findViewById(R.id.f1_layout2).findViewById(R.id.text)).performClick();
        // The section heading's click passes the scene abbreviation, not an id.
        assertEquals("rmjc", started(ListActivity.class).getStringExtra("scenesAbbreviation"));
    }

    @Test
    public void emptyRepliesLeaveTheSectionsEmpty() throws Exception {
        // Frees the port for the empty server; stopServer also clears the shared field, so the
        // next test's @Before starts a fresh one.
        stopServer();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        StubServer empty = new StubServer(port, Paths.get("/dev/null"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView hot = activity.findViewById(R.id.f1_recy2);
            waitUntil(() -> hot.getAdapter() != null);
            // Gives the background replies real time to arrive, then idles the looper once, since
            // the condition is already true, to deliver whatever callbacks they posted.
            Thread.sleep(500);
            waitUntil(() -> true);
            assertEquals(0, hot.getAdapter().getItemCount());
            // With an empty reply, hot gets an adapter with no items while featured gets none at
            // all.
            assertNull(((RecyclerView) activity.findViewById(R.id.f1_recy1)).getAdapter());
        } finally {
            // Stopped in finally so the port is free for the next test even when an assertion
            // fails.
            empty.stop();
        }
    }

    @Test
    public void newerVersionShowsUpdateDialogThatDownloads() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // started() throws when the update screen is not yet among the started intents, so the
        // lambda turns that into false and keeps polling.
        waitUntil(() -> {
            try {
                started(UpdateAppActivity.class);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        // The started intent is only recorded, so the update screen is built and set up here
        // directly.
        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdateAppActivity.class)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("版本号: 1.1.0\n新增模板分类，修复已知问题", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file name carries the version shown in the dialog message.
        File apk = new File(update.getExternalFilesDir(null), "ppt_course-1.1.0.apk");
        waitUntil(() -> apk.length() > 0);
        assertTrue(update.isFinishing());
    }
}
