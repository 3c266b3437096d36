/*
 * Covers the scene list screen and the template details screen against the StubServer. List tests
 * start ListActivity with or without a scene abbreviation and check the header title, the row
 * texts and which video each row opens. Details tests wait for the preview page to load, then
 * press download and expect a written file, a completion toast and a share chooser whose stream is
 * a content URI. A long run of finished and failed downloads, with the shared server stopped and
 * restarted around each failure, checks that later downloads still start; a last test expects a
 * refused name to end in a failure toast and no chooser.
 */
package com.lanrilia.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.activity.DetailsActivity;
import com.lanrilia.ppt.activity.ListActivity;
import com.lanrilia.ppt.activity.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class ListAndDetailsTest extends AppTest {

    @Test
    public void sceneListShowsSecondListWithHeader() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ListActivity.class).putExtra("scenesAbbreviation", "rm")).setup().get();
        RecyclerView recy = activity.findViewById(R.id.list_recy);
        waitUntil(() -> recy.getAdapter() != null);

        TextView title = activity.findViewById(R.id.list_include).findViewById(R.id.title);
        assertEquals("入门进阶", title.getText().toString());
        List<String> rows = rows(recy);
        // The list yields six texts; those at 0–1 and 3–4 are checked, and each clicked row is
        // found by its title.
        assertEquals(List.of("插入图片", "1826"), rows.subList(0, 2));
        assertEquals(List.of("插入形状", "1833"), rows.subList(3, 5));
        assertEquals(6, rows.size());
        row(recy, "插入形状").performClick();
        assertEquals("119", started(VideoActivity.class).getStringExtra("id"));
        row(recy, "插入图片").performClick();
        assertEquals("118", started(VideoActivity.class).getStringExtra("id"));
    }

    @Test
    public void sceneListWithoutSceneSendsNothing() throws Exception {
        // No scene extra: the failure toast is expected at once, before any looper idling.
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        assertEquals("请求失败", toast());
        // Lets any late reply arrive, then idles once so its callback would run; the adapter must
        // still be null.
        Thread.sleep(300);
        waitUntil(() -> true);
        assertNull(((RecyclerView) activity.findViewById(R.id.list_recy)).getAdapter());
    }

    @Test
    public void sceneWithoutMaterialsShowsNoList() throws Exception {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ListActivity.class).putExtra("scenesAbbreviation", "none")).setup().get();
        // A scene with no materials: after the same wait and idle, no adapter is set.
        Thread.sleep(500);
        waitUntil(() -> true);
        assertNull(((RecyclerView) activity.findViewById(R.id.list_recy)).getAdapter());
    }

    /**
     * Builds a details screen for the id and returns once its WebView has loaded a URL, which
     * marks the material reply as handled.
     */
    private DetailsActivity details(String id) {
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DetailsActivity.class).putExtra("id", id)).setup().get();
        WebView web = activity.findViewById(R.id.web);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return activity;
    }

    @Test
    public void previewDownloadsAndSharesTemplate() throws Exception {
        DetailsActivity activity = details("301");
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl().endsWith("/files/preview/301.html"));

        activity.findViewById(R.id.download).performClick();
        // The file is saved under a ppt folder in the app's external files dir, named after the
        // material.
        File file = new File(activity.getExternalFilesDir(null), "ppt/商务汇报模板.pptx");
        Intent chooser = waitForChooser(activity);
        // String.valueOf turns a missing toast into the text "null", so the check fails instead of
        // throwing before any toast shows.
        waitUntil(() -> String.valueOf(toast()).startsWith("下载完成"));
        assertTrue(file.length() > 0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lanrilia.ppt.provider", uri.getAuthority());

        // A second press finds the file and shares the same content URI without downloading again.
        activity.findViewById(R.id.download).performClick();
        assertEquals("文件已存在", toast());
        assertEquals(uri, waitForChooser(activity).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        // The client runs five calls to one host at a time, and a call holds its place until its
        // callback returns: after five ended and five failed downloads, the next one still runs.
        for (String id : List.of("302", "303", "304", "305", "306")) {
            DetailsActivity ended = details(id);
            ended.findViewById(R.id.download).performClick();
            waitForChooser(ended);
        }
        for (String id : List.of("307", "308", "309", "310", "311")) {
            // The server is stopped after the page has loaded, so only the download fails.
            DetailsActivity failed = details(id);
            stopServer();
            // Clears the last toast so the failure toast of an earlier round cannot satisfy the
            // wait.
            ShadowToast.reset();
            failed.findViewById(R.id.download).performClick();
            waitUntil(() -> "下载失败".equals(toast()));
            // stopServer cleared the shared field, so this call starts a new server on the same
            // port.
            startServer();
        }
        // The twelfth download, which must still run after the ten before it.
        DetailsActivity next = details("312");
        next.findViewById(R.id.download).performClick();
        waitForChooser(next);
    }

    private static Intent waitForChooser(DetailsActivity activity) {
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so non-chooser intents started
        // before the chooser are dropped while polling; the one-slot array lets the lambda hand
        // the match back.
        waitUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        return chooser[0];
    }

    @Test
    public void nameOutsideThePptFolderIsRefused() {
        DetailsActivity activity = details("901");
        activity.findViewById(R.id.download).performClick();
        assertEquals("下载失败", toast());
        // Drains every intent the screen started and fails if any of them is a chooser.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, intent.getAction());
        }
    }
}
