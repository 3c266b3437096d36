/*
 * Shows one of the personal page's rows, chosen by the "title" extra of the starting intent.
 * onCreate reads the title, finds the views, then sets the header and the back arrow. requestData
 * then either fills four parallel lists from the History or Collection table for a list adapter,
 * or puts a string resource into the text view. A tapped list row opens VideoActivity with that
 * row's id, and a title that matches no case leaves both the list and the text empty.
 */
package com.lanrilia.ppt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.Basics;
import com.lanrilia.ppt.MyApplication;
import com.lanrilia.ppt.R;
import com.lanrilia.ppt.adapter.CommonlyAdapter;
import com.lanrilia.ppt.sql.Collection;
import com.lanrilia.ppt.sql.History;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The personal page's rows: the viewing history and the collection as lists, the agreement,
 * privacy and help pages as text, and any other title alone.
 */
public class OtherActivity extends AppCompatActivity implements Basics {

    private String titleString;
    private TextView title, text;
    private ImageView quit;
    private RecyclerView recy;
    /**
     * Four lists of equal length under the keys id, title, picture and time; index i of each list
     * is row i, and CommonlyAdapter receives the whole map.
     */
    private final HashMap<String, ArrayList<String>> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);

        // A missing extra leaves titleString null; requestData's String.valueOf turns that into
        // "null", which matches no case instead of throwing in the switch.
        titleString = getIntent().getStringExtra("title");

        // initView must run first, because every later step uses the views it finds.
        initView();
        AdjustmentUI();
        setClick();
        requestData();
    }

    @Override
    public void initView() {
        // The header is an included layout, so its title and start image are looked up inside
        // other_include.
        title = findViewById(R.id.other_include).findViewById(R.id.title);
        quit = findViewById(R.id.other_include).findViewById(R.id.img_start);
        text = findViewById(R.id.other_text);
        recy = findViewById(R.id.other_recy);
    }

    @Override
    public void AdjustmentUI() {
        title.setText(titleString);
        quit.setImageResource(R.mipmap.arrow_left);
    }

    @Override
    public void setClick() {
        quit.setOnClickListener(v -> finish());
    }

    /**
     * Reads what this title shows: stored rows, newest first, or a text resource.
     */
    @Override
    public void requestData() {
        // put replaces any earlier lists, so each call starts from empty rows.
        for (String key : new String[]{"id", "title", "picture", "time"}) {
            map.put(key, new ArrayList<>());
        }
        switch (String.valueOf(titleString)) {
            case "历史记录":
                for (History h : LitePal.order("time desc").find(History.class)) {
                    addRow(h.getIds(), h.getName(), h.getImg(), h.getTime());
                }
                setRecy();
                break;
            case "收藏":
                for (Collection c : LitePal.order("time desc").find(Collection.class)) {
                    addRow(c.getIds(), c.getName(), c.getImg(), c.getTime());
                }
                setRecy();
                break;
            case "用户协议":
                text.setText(R.string.other_agreement);
                break;
            case "隐私条款":
                text.setText(R.string.other_privacy);
                break;
            case "帮助反馈":
                text.setText(R.string.other_help);
                break;
            case "联系客服":
                text.setText(R.string.other_contact);
                break;
            case "系统设置":
                text.setText(R.string.other_settings);
                break;
        }
    }

    /**
     * Appends one value to each list, which keeps the four lists the same length.
     */
    private void addRow(String id, String name, String picture, String time) {
        map.get("id").add(id);
        map.get("title").add(name);
        map.get("picture").add(picture);
        map.get("time").add(time);
    }

    private void setRecy() {
        CommonlyAdapter adapter = new CommonlyAdapter(this, map, R.layout.recy_list);
        recy.setLayoutManager(new LinearLayoutManager(this));
        recy.setAdapter(adapter);
        // The listener hands back a row's id, which is passed on as VideoActivity's "id" extra.
        adapter.setOnItemClickListener(id -> startActivity(new Intent(MyApplication.getContext(), VideoActivity.class).putExtra("id", id)));
    }
}
