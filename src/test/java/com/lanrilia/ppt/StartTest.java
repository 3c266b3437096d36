/*
 * Checks what MainActivity shows at launch and what MyApplication sets up. The tab test watches
 * the fragment manager as tabs switch, expecting pages added once and then hidden and shown rather
 * than replaced. The first-launch tests drive the agreement dialog through its two links, its
 * agree button and its disagree path, and expect the "open" preference stored at the end. The last
 * test reads the application's static getters and throws on a background thread to check the
 * thread handler logs the failure instead of ending the process.
 */
package com.lanrilia.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanrilia.ppt.activity.MainActivity;
import com.lanrilia.ppt.activity.OtherActivity;
import com.lanrilia.ppt.fragment.MainFragment1;
import com.lanrilia.ppt.fragment.MainFragment4;
import com.lanrilia.ppt.tools.AppSharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsHomeAndEachTabItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("首页", "课程", "模板", "我的"), List.of(text(activity, R.id.tab1),
                text(activity, R.id.tab2), text(activity, R.id.tab3), text(activity, R.id.tab4)));
        // Only the home page is added at launch; the other tabs' pages come later.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(home instanceof MainFragment1);

        activity.findViewById(R.id.tab4).performClick();
        // The personal page is added on first selection, so the wait lasts until there are two
        // fragments.
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        Fragment me = activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(me instanceof MainFragment4);
        // Switching tabs hides the previous page instead of removing it.
        assertTrue(home.isHidden());
        assertTrue(activity.findViewById(R.id.tab4).isSelected());

        activity.findViewById(R.id.tab1).performClick();
        waitUntil(() -> me.isHidden());
        assertFalse(home.isHidden());
        // Going back to home reuses its fragment; no third one is added.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void privacyDialogOnFirstLaunchOnly() {
        // Each test starts without the "open" preference, so this launch shows the agreement
        // dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_content);
        // The dialog text carries two links, in order the agreement page and then the privacy
        // page.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        assertEquals("用户协议", started(OtherActivity.class).getStringExtra("title"));
        links[1].onClick(content);
        assertEquals("隐私条款", started(OtherActivity.class).getStringExtra("title"));

        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppSharedUtil.contains(RuntimeEnvironment.getApplication(), "open"));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The second launch shows no new dialog, so the latest is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeAsksAgainFirst() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel opens a confirming alert while the first dialog stays up.
        dialog.findViewById(R.id.tv_cancel).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertEquals("不同意将无法使用我们的产品和服务，并会退出APP！", shadowOf(again).getMessage().toString());
        assertTrue(dialog.isShowing());

        // Confirming closes the first dialog; after idling, the "open" preference is expected to
        // be stored.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(AppSharedUtil.contains(RuntimeEnvironment.getApplication(), "open"));
    }

    @Test
    public void applicationSetsUpServicesAndGuardsThreads() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getContext());
        assertEquals("huawei", MyApplication.getChannel());
        // The device code is 64 lowercase hex characters.
        assertTrue(MyApplication.getDeviceUniqueCode().matches("[0-9a-f]{64}"));

        // An uncaught exception off the main thread; join returns and the test goes on, so the
        // process keeps running.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        // The handler is expected to log it under the AndroidRuntime tag, with CockroachException
        // in the message and the original exception attached.
        assertTrue(ShadowLog.getLogsForTag("AndroidRuntime").stream()
                .anyMatch(log -> log.msg.contains("CockroachException") && log.throwable.getMessage().equals("boom")));
    }
}
