/*
 * Builds the profile tab: a header with avatar and user name, and a vertical menu list whose taps
 * open a page or clear the cache. onCreateView binds the views, then AdjustmentUI styles the
 * header, wires the scroll fade and fills the menu. After that, setClick routes taps on the name
 * and avatar to toLogin. Login state is the presence of a "token" key in AppSharedUtil. onStart
 * reads it to pick the displayed name, toLogin reads it to decide whether to offer logout, and
 * logout removes it once the server reports success.
 */
package com.lanrilia.ppt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.Basics;
import com.lanrilia.ppt.MyApplication;
import com.lanrilia.ppt.R;
import com.lanrilia.ppt.activity.OtherActivity;
import com.lanrilia.ppt.adapter.F4ListAdapter;
import com.lanrilia.ppt.tools.AppSharedUtil;
import com.lanrilia.ppt.tools.Bean;
import com.lanrilia.ppt.tools.DataCleanManager;
import com.lanrilia.ppt.tools.DensityUtil;
import com.lanrilia.ppt.tools.NetworkRequestInterface;
import com.lanrilia.ppt.tools.ShadowDrawable;
import com.lanrilia.ppt.tools.ToastUtil;
import com.lanrilia.ppt.view.BannerViewPager;
import com.lanrilia.ppt.view.MyScrollView;

import java.util.ArrayList;

public class MainFragment4 extends Fragment implements Basics {
    private View v;
    private String TAG = "MeFragment";
    private LinearLayout topLayout, layout1;
    private TextView topView, title, more1, more2, title1, title2;

    private BannerViewPager banner;
    private ImageView head;
    private TextView name;
    private RecyclerView recy;
    private MyScrollView scrollView;
    /**
     * The icon array below must keep the same length and order as these titles, since AdjustmentUI
     * pairs them by index.
     */
    private String[] titleArray = {"历史记录", "收藏", "用户协议", "隐私条款", "清除缓存", "帮助反馈", "联系客服", "系统设置"};
    private int[] iconArray = {R.mipmap.me_icon_lsjl, R.mipmap.me_icon_sc, R.mipmap.me_icon_yhxy,
            R.mipmap.me_icon_ystk, R.mipmap.me_icon_qchc, R.mipmap.me_icon_bzfk, R.mipmap.me_icon_lxkf,
            R.mipmap.me_icon_xtsz};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_4, container, false);
        initView();
        AdjustmentUI();
        setClick();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the label reflects a login or logout that happened while the
        // fragment was off screen. It shows the user name when a token is stored, otherwise the
        // default profile label.
        name.setText(AppSharedUtil.contains(getContext(),"token")?MyApplication.getUserName():"个人中心");
    }

    @Override
    public void initView() {
        topLayout = v.findViewById(R.id.f1_include);
        topView = topLayout.findViewById(R.id.topView);
        title = topLayout.findViewById(R.id.title);
        head = v.findViewById(R.id.f4_head);
        name = v.findViewById(R.id.f4_name);

        scrollView = v.findViewById(R.id.f1_scrollView);
        banner = v.findViewById(R.id.f1_banner);
        layout1 = v.findViewById(R.id.f1_layout1);
        title1 = layout1.findViewById(R.id.title);
        more1 = layout1.findViewById(R.id.text);
        recy = v.findViewById(R.id.f4_recy);
    }

    @Override
    public void setClick() {
        // Both the name and the avatar lead to toLogin, which acts only while a token is stored.
        name.setOnClickListener(v -> toLogin());
        head.setOnClickListener(v -> toLogin());
    }


    @Override
    public void AdjustmentUI() {
        topView.setHeight(MyApplication.getStatusBarHeight());
        title.setText(getString(R.string.fragment4));
        title.setTypeface(Typeface.DEFAULT_BOLD);

        // The shadow is skipped in night mode.
        if ((getContext().getApplicationContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            ShadowDrawable.setShadowDrawable(layout1, Color.parseColor("#ffffff"), DensityUtil.dpToPx(5),
                    Color.parseColor("#80888888"), 4, DensityUtil.dip2pxRatio(0), 1);
        }

        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // fade in the title bar background as the page scrolls
                if (scrollY < 256) {
                    topLayout.setBackgroundColor(Color.parseColor("#" + String.format("%02X", scrollY) + "FFFFFF"));
                }
            }

            @Override
            public void scrollToBottom() {
            }
        });

        ArrayList<String> nameArray = new ArrayList<>();
        ArrayList<Integer> iconArray = new ArrayList<>();
        // When the pay switch is "1", the member-centre entry is placed first and the fixed
        // entries shift down by one.
        if (MyApplication.getPaySwitch().equals("1")) {
            nameArray.add("会员中心");
            iconArray.add(R.mipmap.me_icon_hyzx);
        }

        for (int i = 0; i < titleArray.length; i++) {
            nameArray.add(titleArray[i]);
            // this.iconArray is the resource-id field; the bare name in this method refers to the
            // local list being filled.
            iconArray.add(this.iconArray[i]);
        }
        // The cache size is computed before setRecyData is entered. If computing it throws, the
        // menu list is not set up and only the stack trace is printed.
        try {
            setRecyData(getContext(), nameArray, iconArray, DataCleanManager.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        scrollView.setEnableTopRebound(false);
        scrollView.setEnableBottomRebound(false);
    }

    private void setRecyData(Context context, ArrayList name, ArrayList icon, String cache) {
        F4ListAdapter adapter = new F4ListAdapter(context, name, icon, cache);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recy.setLayoutManager(manager);
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setAdapter(adapter);
        // Dispatch is by the tapped item's title text, so these case labels must match titleArray
        // exactly. Every title without its own case opens OtherActivity with that title as an
        // extra.
        adapter.setOnItemClickListener((itemTitle, textView) -> {
            switch (itemTitle) {
                case "会员中心":
                    toVip();
                    break;
                case "清除缓存":
                    if (DataCleanManager.clearAllCache(getContext())) {
                        try {
                            Toast.makeText(getContext(), "清除成功", Toast.LENGTH_SHORT).show();
                            // textView arrives from the adapter with the click and is set to show
                            // the emptied cache. Nothing changes when clearAllCache returns false.
                            textView.setText("0 MB");
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }
                    break;
                default:
                    startActivity(new Intent(MyApplication.getContext(), OtherActivity.class).putExtra("title", itemTitle));
            }
        });
    }

    private void logout() {
        // The stored token is sent as app_sso_token. Only on success is it removed locally and the
        // name reset, so an abnormal or failed response leaves the token in place.
        NetworkRequestInterface.getInterface().setUrl("/app/sso/logout")
                .addData("app_sso_token", AppSharedUtil.get(getContext(), "token", "").toString())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> result) {
                        ToastUtil.showToast(getActivity(), "退出登录成功");
                        AppSharedUtil.remove(getContext(), "token");
                        name.setText("个人中心");
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {

                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();
    }

    private void toLogin() {
        // With no stored token a tap does nothing; with one, a confirmation dialog leads to
        // logout.
        if (AppSharedUtil.contains(getContext(),"token")) {
            Log.i(TAG,"登录没有              ");
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage("确定退出登录?")
                    .setPositiveButton("确定", (dialogInterface, i) -> logout())
                    .setNegativeButton("取消", (dialog1, which) -> {
                    }).create();
            dialog.show();
            // Buttons are coloured after show() because AlertDialog creates them only when shown,
            // and getButton returns null before that.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(Color.RED);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(Color.parseColor("#419DE4"));
        }
    }
    private void toVip() {

    }


    @Override
    public void requestData() {

    }
}
