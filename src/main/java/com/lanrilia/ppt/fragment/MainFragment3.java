/*
 * Shows a two-column grid of materials fetched from the server for the scene code in
 * scenesAbbreviation, revealed ten at a time. onCreateView binds the views, styles the header and
 * then sends the request. Its success callback hands the list to setRecy, which builds the adapter
 * from a map of three parallel string lists filled by sumList. Each later bottom rebound of the
 * scroll view calls sumList again to append the next batch. Tapping a cell opens DetailsActivity
 * with that item's material id.
 */
package com.lanrilia.ppt.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.Basics;
import com.lanrilia.ppt.MyApplication;
import com.lanrilia.ppt.R;
import com.lanrilia.ppt.activity.DetailsActivity;
import com.lanrilia.ppt.adapter.CommonlyAdapter;
import com.lanrilia.ppt.tools.Bean;
import com.lanrilia.ppt.tools.NetworkRequestInterface;
import com.lanrilia.ppt.tools.ToastUtil;
import com.lanrilia.ppt.view.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;

public class MainFragment3 extends Fragment implements Basics {
    private View v;
    private String TAG = "ReadyFragment";
    private LinearLayout topLayout, layout1;
    private TextView topView, title, title1, text1;
    private ImageView img1;
    private MyScrollView scrollView;
    private RecyclerView recy;
    /**
     * Sent as the scenesAbbreviation request parameter, so it selects which material list the
     * server returns.
     */
    private String scenesAbbreviation = "rmmb";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_3, container, false);

        // initView must run first, because AdjustmentUI, requestData and the later setRecy
        // callback all use the view fields it assigns.
        initView();
        setClick();
        AdjustmentUI();
        requestData();

        return v;
    }

    @Override
    public void initView() {
        topLayout = v.findViewById(R.id.f3_include);
        topView = topLayout.findViewById(R.id.topView);
        title = topLayout.findViewById(R.id.title);
        layout1 = v.findViewById(R.id.f3_layout1);
        title1 = v.findViewById(R.id.f3_title2).findViewById(R.id.title);
        text1 = v.findViewById(R.id.f3_title2).findViewById(R.id.text);
        img1 = v.findViewById(R.id.f3_title2).findViewById(R.id.img);
        recy = v.findViewById(R.id.f3_recy1);
        scrollView = v.findViewById(R.id.f3_scrollView);
    }

    @Override
    public void setClick() {

    }

    @Override
    public void requestData() {
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList")
                .addData("appCode", MyApplication.getAppCode())
                .addData("scenesAbbreviation", scenesAbbreviation)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> result) {
                        // Copies the beans into a raw list that setRecy keeps and later pages
                        // through. An empty result still reaches setRecy, which then shows the
                        // end-of-list toast and an empty grid.
                        ArrayList arrayList = new ArrayList();
                        for (int i = 0; i < result.size(); i++) {
                            arrayList.add(result.get(i));
                        }
                        setRecy(arrayList);
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        Log.e(TAG, "onSuccess: " + msg);
                    }

                    @Override
                    public void onError() {
                    }
                }).requestData();
    }

    @Override
    public void AdjustmentUI() {
        topView.setHeight(MyApplication.getStatusBarHeight());
        title.setText(getString(R.string.fragment3));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // The header row reuses a shared title layout: its text slot becomes a red badge and its
        // image is hidden.
        text1.setText("Hot");
        text1.setBackgroundResource(R.drawable.back_red);
        text1.setTextColor(Color.parseColor("#FFFFFF"));
        img1.setVisibility(View.GONE);

        // Only the top rebound is turned off. The bottom rebound stays on because its completion
        // is what loads more items.
        scrollView.setEnableTopRebound(false);
        title1.setText(getString(R.string.f3_title1));
        title1.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void setRecy(ArrayList list) {
        // The three lists stay index-aligned, so position n of picture, id and title describe the
        // same bean. sumList appends to these same list objects through the map.
        HashMap<String, ArrayList<String>> mymap = new HashMap<>();
        ArrayList<String> picture = new ArrayList<>();
        ArrayList<String> id = new ArrayList<>();
        ArrayList<String> title = new ArrayList<>();
        mymap.put("picture", picture);
        mymap.put("id", id);
        mymap.put("title", title);

        CommonlyAdapter adapter = new CommonlyAdapter(getContext(), sumList(list, mymap), R.layout.recy_mb);
        // Vertical scrolling is disabled here and nested scrolling below, so the grid lays out at
        // full height and the enclosing MyScrollView does all the scrolling.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recy.setLayoutManager(manager);
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setNestedScrollingEnabled(false);
        recy.setAdapter(adapter);
        // The listener receives the tapped item's material id, which is forwarded under the "id"
        // extra.
        adapter.setOnItemClickListener(materialId -> {
            startActivity(new Intent(getContext(), DetailsActivity.class)
                    .putExtra("id", materialId));
        });

        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
            }

            @Override
            public void scrollToBottom() {
            }
        });
        scrollView.setOnReboundEndListener(new MyScrollView.OnReboundEndListener() {
            @Override
            public void onReboundTopComplete() {
            }

            @Override
            public void onReboundBottomComplete() {
                // load the next page of items when pulled past the bottom
                if (adapter != null) {
                    adapter.addDatas(sumList(list, mymap));
                }
            }
        });
    }

    /**
     * Appends up to ten beans from result, starting at the current id count, which is the number
     * already shown. With 23 beans, the first call adds indices 0–9 and the second adds 10–19. The
     * third adds 20–22, then at index 23 shows the end-of-list toast and returns early. With an
     * empty result the toast appears on the first call. The same map is returned with its lists
     * grown.
     */
    private HashMap sumList(ArrayList result, HashMap<String, ArrayList<String>> listdata) {
        int size = listdata.get("id").size();
        ArrayList<String> picture = listdata.get("picture");
        ArrayList<String> id = listdata.get("id");
        ArrayList<String> title = listdata.get("title");
        for (int i = size; i < size + 10; i++) {
            if (result.size() <= i) {
                ToastUtil.showToast(getActivity(), "到底了");
                return listdata;
            }
            picture.add(((Bean) result.get(i)).getMaterialCover());
            id.add(((Bean) result.get(i)).getMaterialId());
            title.add(((Bean) result.get(i)).getMaterialName());
        }
        return listdata;
    }

}
