/*
 * Checks the request helper's dispatch rules and two adapters' layout rules. request() sends one
 * call through NetworkRequestInterface and waits until one of its three callbacks has fired on the
 * main looper; the test maps a found material, a missing one, a bad path, a non-reply page and a
 * stopped server to their callbacks. The header test builds a CommonlyAdapter from id and title
 * lists on a three-column grid and checks span sizes, row texts and the id passed to the click
 * listener. The episode test checks text colours and badge visibility, including on a holder
 * rebound to another position.
 */
package com.lanrilia.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.adapter.AnthologyVerticalAdapder;
import com.lanrilia.ppt.adapter.CommonlyAdapter;
import com.lanrilia.ppt.tools.Bean;
import com.lanrilia.ppt.tools.NetworkRequestInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RulesTest extends AppTest {

    /** What one request ended with: "success:<count>", "abnormal:<code>:<msg>" or "error", and on which looper. */
    private static String request(String path, String key, String value) {
        // One-slot arrays let the anonymous callbacks hand their result and thread out of the
        // callback.
        String[] result = new String[1];
        Looper[] looper = new Looper[1];
        NetworkRequestInterface.getInterface().setUrl(path).addData(key, value).getState(new NetworkRequestInterface.State() {
            @Override
            public void onSuccess(ArrayList<Bean> beans) {
                looper[0] = Looper.myLooper();
                // A success reply is expected to carry at least one bean, since the first one's
                // name is read.
                result[0] = "success:" + beans.size() + ":" + beans.get(0).getMaterialName();
            }

            @Override
            public void onAbnormal(String code, String msg) {
                looper[0] = Looper.myLooper();
                result[0] = "abnormal:" + code + ":" + msg;
            }

            @Override
            public void onError() {
                looper[0] = Looper.myLooper();
                result[0] = "error";
            }
        }).requestData();
        waitUntil(() -> result[0] != null);
        // Fails unless the callback that fired ran on the main looper.
        assertSame(Looper.getMainLooper(), looper[0]);
        return result[0];
    }

    @Test
    public void repliesGoToTheirCallbacksOnTheMainThread() {
        assertEquals("success:1:商务汇报模板", request("/app/resources/getAppMaterialInfo", "materialId", "301"));
        // Id 0 yields a reply with code 404, passed to onAbnormal with its code and message.
        assertEquals("abnormal:404:素材不存在", request("/app/resources/getAppMaterialInfo", "materialId", "0"));
        assertEquals("error", request("/app/resources/none", "materialId", "301"));
        // A path serving a preview page rather than a reply of this shape also ends in onError.
        assertEquals("error", request("/files/preview/301.html", "materialId", "301"));
        stopServer();
        // With the server stopped, the failed connection also ends in onError.
        assertEquals("error", request("/app/resources/getAppMaterialInfo", "materialId", "301"));
    }

    @Test
    public void headerTakesFirstPositionAndWholeGridRow() {
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        // The adapter reads parallel lists by key: index i of "id" and "title" make item i.
        map.put("id", new ArrayList<>(List.of("a", "b")));
        map.put("title", new ArrayList<>(List.of("A", "B")));
        CommonlyAdapter adapter = new CommonlyAdapter(RuntimeEnvironment.getApplication(), map, R.layout.recy_mb);
        RecyclerView recy = new RecyclerView(RuntimeEnvironment.getApplication());
        GridLayoutManager grid = new GridLayoutManager(RuntimeEnvironment.getApplication(), 3);
        recy.setLayoutManager(grid);
        recy.setAdapter(adapter);
        TextView header = new TextView(RuntimeEnvironment.getApplication());
        header.setText("H");
        adapter.setHeaderView(header);
        String[] clicked = new String[1];
        adapter.setOnItemClickListener(id -> clicked[0] = id);

        // Two items plus the header.
        assertEquals(3, adapter.getItemCount());
        // The header at position 0 fills all three columns of the grid; each item takes one.
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        assertEquals(List.of("H", "A", "B"), rows(recy));
        // Child 2 is adapter position 2, which is item index 1 once the header is skipped, so the
        // listener gets "b".
        recy.getChildAt(2).performClick();
        assertEquals("b", clicked[0]);
    }

    @Test
    public void episodesHighlightPlayingAndBadgePaidOnes() {
        AnthologyVerticalAdapder adapter = new AnthologyVerticalAdapder(RuntimeEnvironment.getApplication(),
                new ArrayList<>(List.of("1", "2", "3")), new ArrayList<>(List.of("a", "b", "c")), "1", "b");
        RecyclerView recy = new RecyclerView(RuntimeEnvironment.getApplication());
        recy.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        recy.setAdapter(adapter);
        // Lays the list out so its three rows exist as children to read.
        rows(recy);

        int[] colours = new int[3];
        int[] badges = new int[3];
        for (int i = 0; i < 3; i++) {
            colours[i] = ((TextView) recy.getChildAt(i).findViewById(R.id.text)).getCurrentTextColor();
            badges[i] = recy.getChildAt(i).findViewById(R.id.vip).getVisibility();
        }
        // With these arguments only row 1 takes the highlight colour, and only row 0 has its badge
        // hidden.
        assertEquals(Color.parseColor("#666666"), colours[0]);
        assertEquals(Color.parseColor("#419DE4"), colours[1]);
        assertEquals(Color.parseColor("#666666"), colours[2]);
        assertEquals(View.GONE, badges[0]);
        assertEquals(View.VISIBLE, badges[1]);
        assertEquals(View.VISIBLE, badges[2]);

        AnthologyVerticalAdapder.ButViewHolder recycled = (AnthologyVerticalAdapder.ButViewHolder) recy.getChildViewHolder(recy.getChildAt(1));
        // Rebinding row 1's holder, badge shown, to position 0 must hide the badge, so binding
        // sets visibility both ways.
        adapter.onBindViewHolder(recycled, 0);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.vip).getVisibility());
    }
}
