/*
 * Builds a page of three material sections, each with a bold title, a "more" link and a
 * RecyclerView filled from the same list endpoint with a different scenesAbbreviation.
 * onCreateView inflates the layout, looks up the views, sets the titles, starts loading and wires
 * the links, in that order. The three requests run one after another: each success fills its
 * section through a setRecy method and only then starts the next, so an error or abnormal response
 * leaves the later sections empty. Tapping an item opens VideoActivity with its id, and tapping
 * "more" opens ListActivity for that section. Card shadows are drawn last, after the third section
 * loads, and only outside night mode.
 */
package com.lanrilia.ppt.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.Basics;
import com.lanrilia.ppt.MyApplication;
import com.lanrilia.ppt.R;
import com.lanrilia.ppt.activity.ListActivity;
import com.lanrilia.ppt.activity.VideoActivity;
import com.lanrilia.ppt.adapter.CommonlyAdapter;
import com.lanrilia.ppt.tools.Bean;
import com.lanrilia.ppt.tools.DensityUtil;
import com.lanrilia.ppt.tools.NetworkRequestInterface;
import com.lanrilia.ppt.tools.ShadowDrawable;
import com.lanrilia.ppt.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MainFragment2 extends Fragment implements Basics{

    /**
     * Status-bar spacer in the included top bar; its height is set at runtime.
     */
    private TextView topView;
    private TextView title;
    private TextView title1;
    private TextView title2;
    private TextView more1;
    private TextView more2;
    private TextView more3;
    private TextView title3;
    private RecyclerView recy1;
    private RecyclerView recy2;
    private RecyclerView recy3;
    private View v;
    private LinearLayout topLayout;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;

    /**
     * Sent as the scenesAbbreviation parameter by requestData, requestData2 and requestData3 in
     * turn; setClick passes the same literals to ListActivity, so a change here must be made there
     * too.
     */
    private String scenesAbbreviation1="rm";
    private String scenesAbbreviation2="zj";
    private String scenesAbbreviation3="gj";

    /**
     * initView must run first, since every later step reads the view fields it sets from the
     * inflated v.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_2, container, false);
        initView();
        AdjustmentUI();
        requestData();
        setClick();
        return v;
    }

    public void initView() {
        // The titles live inside included layouts, so each is found within its own include: the
        // top bar inside f2_include, and each section's title and "more" text inside f2_title1,
        // f2_title2 or f2_title3, which share the ids title and text.
        topLayout = v.findViewById(R.id.f2_include);
        topView = topLayout.findViewById(R.id.topView);
        title = topLayout.findViewById(R.id.title);
        layout1 = v.findViewById(R.id.f2_layout1);
        title1 = v.findViewById(R.id.f2_title1).findViewById(R.id.title);
        recy1 = v.findViewById(R.id.f2_recy1);
        more1 = v.findViewById(R.id.f2_title1).findViewById(R.id.text);
        layout2 = v.findViewById(R.id.f2_layout2);
        title2 = v.findViewById(R.id.f2_title2).findViewById(R.id.title);
        recy2 = v.findViewById(R.id.f2_recy2);
        more2 = v.findViewById(R.id.f2_title2).findViewById(R.id.text);
        layout3 = v.findViewById(R.id.f2_layout3);
        title3 = v.findViewById(R.id.f2_title3).findViewById(R.id.title);
        recy3 = v.findViewById(R.id.f2_recy3);
        more3 = v.findViewById(R.id.f2_title3).findViewById(R.id.text);
    }

    public void AdjustmentUI() {
        // Sets the spacer to the status-bar height so the page title sits below the system status
        // bar.
        topView.setHeight(MyApplication.getStatusBarHeight());
        title.setText(getString(R.string.fragment2));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title1.setText(getString(R.string.f2_title1));
        title1.setTypeface(Typeface.DEFAULT_BOLD);
        title2.setText(getString(R.string.f2_title2));
        title2.setTypeface(Typeface.DEFAULT_BOLD);
        title3.setText(getString(R.string.f2_title3));
        title3.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void setClick() {
        // Each link starts ListActivity with the extra "scenesAbbreviation" matching its section's
        // request.
        more1.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), ListActivity.class).putExtra("scenesAbbreviation", "rm"));
        });
        more2.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), ListActivity.class).putExtra("scenesAbbreviation", "zj"));
        });
        more3.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), ListActivity.class).putExtra("scenesAbbreviation", "gj"));
        });
    }

    /**
     * Loads the first section; the two later sections are loaded from its success callback.
     */
    public void requestData() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialList")
                .addData("appCode", MyApplication.getAppCode())
                .addData("scenesAbbreviation", scenesAbbreviation1)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        // Builds the parallel lists that CommonlyAdapter reads by key: "id" sets
                        // the row count and click value, while "title", "picture" and "number"
                        // fill the row, and index i of every list comes from the same Bean.
                        HashMap map = new HashMap();
                        ArrayList ids = new ArrayList<>();
                        ArrayList pictures = new ArrayList<>();
                        ArrayList titles = new ArrayList<>();
                        ArrayList numbers = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            Bean bean = list.get(i);
                            ids.add(bean.getMaterialId());
                            pictures.add(bean.getMaterialCover());
                            titles.add(bean.getMaterialName());
                            numbers.add(bean.getMaterialClickVolume());
                        }
                        map.put("id", ids);
                        map.put("title", titles);
                        map.put("picture", pictures);
                        map.put("number", numbers);
                        setRecy1(map);
                        // Started only here, so the second section never loads before the first
                        // one is filled.
                        requestData2();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        // An abnormal result shows its message as a toast and also stops the
                        // chain.
                        ToastUtil.showToast(getActivity(), msg);
                    }
                })
                .requestData();
    }

    /**
     * Same request and mapping as requestData for the second section, ending by starting
     * requestData3.
     */
    public void requestData2() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialList")
                .addData("appCode", MyApplication.getAppCode())
                .addData("scenesAbbreviation", scenesAbbreviation2)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        HashMap map = new HashMap();
                        ArrayList ids = new ArrayList<>();
                        ArrayList pictures = new ArrayList<>();
                        ArrayList titles = new ArrayList<>();
                        ArrayList numbers = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            Bean bean = list.get(i);
                            ids.add(bean.getMaterialId());
                            pictures.add(bean.getMaterialCover());
                            titles.add(bean.getMaterialName());
                            numbers.add(bean.getMaterialClickVolume());
                        }
                        map.put("id", ids);
                        map.put("title", titles);
                        map.put("picture", pictures);
                        map.put("number", numbers);
                        setRecy2(map);
                        // Started only after the second section is filled.
                        requestData3();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(getActivity(), msg);
                    }
                })
                .requestData();
    }

    /**
     * Last step of the chain; its success calls setRecy3, which also draws the section shadows.
     */
    public void requestData3() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialList")
                .addData("appCode", MyApplication.getAppCode())
                .addData("scenesAbbreviation", scenesAbbreviation3)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        HashMap map = new HashMap();
                        ArrayList ids = new ArrayList<>();
                        ArrayList pictures = new ArrayList<>();
                        ArrayList titles = new ArrayList<>();
                        ArrayList numbers = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            Bean bean = list.get(i);
                            ids.add(bean.getMaterialId());
                            pictures.add(bean.getMaterialCover());
                            titles.add(bean.getMaterialName());
                            numbers.add(bean.getMaterialClickVolume());
                        }
                        map.put("id", ids);
                        map.put("title", titles);
                        map.put("picture", pictures);
                        map.put("number", numbers);
                        setRecy3(map);
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(getActivity(), msg);
                    }
                })
                .requestData();
    }

    /**
     * Each call creates a new adapter and layout manager, so a repeated load replaces the
     * section's rows rather than adding to them; the first section is a three-column grid.
     */
    private void setRecy1(HashMap m) {
        CommonlyAdapter adapter = new CommonlyAdapter(getContext(), m, R.layout.recy_rm);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recy1.setLayoutManager(manager);
        recy1.setItemAnimator(new DefaultItemAnimator());
        recy1.setNestedScrollingEnabled(false);
        recy1.setAdapter(adapter);
        // CommonlyAdapter calls this with the tapped row's id, which VideoActivity receives as the
        // "id" extra.
        adapter.setOnItemClickListener(s -> {
            startActivity(new Intent(getContext(), VideoActivity.class).putExtra("id", s));
        });
    }

    private void setRecy2(HashMap m) {
        CommonlyAdapter adapter = new CommonlyAdapter(getContext(), m, R.layout.recy_zj);
        // Two-column grid for the second section's recy_zj rows.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recy2.setLayoutManager(manager);
        recy2.setItemAnimator(new DefaultItemAnimator());
        recy2.setNestedScrollingEnabled(false);
        recy2.setAdapter(adapter);
        adapter.setOnItemClickListener(s -> {
            startActivity(new Intent(getContext(), VideoActivity.class).putExtra("id", s));
        });
    }

    private void setRecy3(HashMap m) {
        CommonlyAdapter adapter = new CommonlyAdapter(getContext(), m, R.layout.recy_gj);
        // The third section stacks its recy_gj rows vertically.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recy3.setLayoutManager(manager);
        recy3.setItemAnimator(new DefaultItemAnimator());
        recy3.setNestedScrollingEnabled(false);
        recy3.setAdapter(adapter);
        adapter.setOnItemClickListener(s -> {
            startActivity(new Intent(getContext(), VideoActivity.class).putExtra("id", s));
        });

        /*夜间模式*/
        if ((recy3.getContext().getApplicationContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES){
            // In night mode the method ends here, so layout1, layout2 and layout3 get no shadow
            // drawable.
            return;
        }
        // Gives each section card the same white fill and shadow; since this runs only after the
        // third request succeeds, a failed earlier request leaves all three cards without shadows.
        ShadowDrawable.setShadowDrawable(layout1, Color.parseColor("#ffffff"), DensityUtil.dpToPx(10)
                , Color.parseColor("#80888888"), 4, DensityUtil.dip2pxRatio(0.0f)
                , DensityUtil.dip2pxRatio(0.5f));
        ShadowDrawable.setShadowDrawable(layout2, Color.parseColor("#ffffff"), DensityUtil.dpToPx(10)
                , Color.parseColor("#80888888"), 4, DensityUtil.dip2pxRatio(0.0f)
                , DensityUtil.dip2pxRatio(0.5f));
        ShadowDrawable.setShadowDrawable(layout3, Color.parseColor("#ffffff"), DensityUtil.dpToPx(10)
                , Color.parseColor("#80888888"), 4, DensityUtil.dip2pxRatio(0.0f)
                , DensityUtil.dip2pxRatio(0.5f));
    }
}
