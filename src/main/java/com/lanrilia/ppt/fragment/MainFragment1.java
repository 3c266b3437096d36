/*
 * Builds the home tab: a banner, a featured grid with a header card and a second grid, all filled
 * from the material-list service and leading to list or video screens when tapped. onCreateView
 * inflates the root into v and then calls the Basics steps in a set order, since each needs the
 * views found before it. The two list requests run in a chain: requestData asks for the "jxjc"
 * set, its success always starts requestData2 for the "rmjc" set, and only that second success
 * runs the version check. Alongside this it asks for phone-state and location permissions and
 * shows the consent dialog until a stored "open" flag exists.
 */
package com.lanrilia.ppt.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.Basics;
import com.lanrilia.ppt.MyApplication;
import com.lanrilia.ppt.R;
import com.lanrilia.ppt.activity.ListActivity;
import com.lanrilia.ppt.activity.OtherActivity;
import com.lanrilia.ppt.activity.VideoActivity;
import com.lanrilia.ppt.adapter.CommonlyAdapter;
import com.lanrilia.ppt.tools.AppSharedUtil;
import com.lanrilia.ppt.tools.Bean;
import com.lanrilia.ppt.tools.DensityUtil;
import com.lanrilia.ppt.tools.NetworkRequestInterface;
import com.lanrilia.ppt.tools.ShadowDrawable;
import com.lanrilia.ppt.tools.ToastUtil;
import com.lanrilia.ppt.view.BannerViewPager;
import com.lanrilia.ppt.view.MyScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

/**
 * Implements the Basics steps initView, AdjustmentUI, setClick and requestData, which onCreateView
 * calls in that order on each new view.
 */
public class MainFragment1 extends Fragment implements  Basics {

    /**
     * Root view inflated in onCreateView; initView looks every child up from it, so it must be set
     * first.
     */
    private View v;
    private String TAG = "HomeFragment";

    private TextView topView;
    private TextView title;
    private LinearLayout topLayout;
    private MyScrollView scrollView;
    private BannerViewPager banner;
    private LinearLayout layout1;
    private TextView title1;
    private TextView more1;
    private RecyclerView recy1;
    private LinearLayout layout2;
    private TextView title2;
    private TextView more2;
    private RecyclerView recy2;


    /**
     * Passed to requestPermissions so the permission result for this request can be told apart by
     * its code.
     */
    private static final int PERMISSION_REQUESTCODE = 1;
    private Activity act;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        v = inflater.inflate(R.layout.fragment_1, container, false);
        initView();
        AdjustmentUI();
        setClick();
        requestData();
        getLocation();

        // isFirstEnterApp is true once the "open" key exists, so the consent dialog shows only
        // while it has not been stored.
        if (!isFirstEnterApp()){
            startDialog();
        }

        return v;

    }

    @Override
    public void initView() {
        // The header bar is an included layout, so its spacer and title are looked up inside
        // topLayout rather than v.
        topLayout = v.findViewById(R.id.f1_include);
        topView = topLayout.findViewById(R.id.topView);
        title = topLayout.findViewById(R.id.title);
        scrollView = v.findViewById(R.id.f1_scrollView);
        banner = v.findViewById(R.id.f1_banner);
        layout1 = v.findViewById(R.id.f1_layout1);
        // Both section layouts reuse the ids title and text, so each lookup is scoped to its own
        // layout to get the right pair.
        title1 = layout1.findViewById(R.id.title);
        more1 = layout1.findViewById(R.id.text);
        recy1 = v.findViewById(R.id.f1_recy1);
        layout2 = v.findViewById(R.id.f1_layout2);
        title2 = layout2.findViewById(R.id.title);
        more2 = layout2.findViewById(R.id.text);
        recy2 = v.findViewById(R.id.f1_recy2);

    }

    @Override
    public void AdjustmentUI() {
        // Makes the top spacer as tall as the status bar so the title sits below it.
        topView.setHeight(MyApplication.getStatusBarHeight());
        title.setText(getString(R.string.fragment1));
        title1.setText(getString(R.string.f1_title1));
        title2.setText(getString(R.string.f1_title2));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title1.setTypeface(Typeface.DEFAULT_BOLD);
        title2.setTypeface(Typeface.DEFAULT_BOLD);
        // Shadows are drawn only when the app is not in night mode; in night mode the layouts keep
        // their own background.
        if ((getContext().getApplicationContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            ShadowDrawable.setShadowDrawable(layout1, Color.parseColor("#ffffff"), DensityUtil.dpToPx(10),
                    Color.parseColor("#80888888"), 4, DensityUtil.dip2pxRatio(0f),
                    DensityUtil.dip2pxRatio(0.5f));
            ShadowDrawable.setShadowDrawable(layout2, Color.parseColor("#ffffff"), DensityUtil.dpToPx(10),
                    Color.parseColor("#80888888"), 4, DensityUtil.dip2pxRatio(0f),
                    DensityUtil.dip2pxRatio(0.5f));
        }
        // The title bar background goes from transparent to opaque white as the page scrolls.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            //滑动到底部
            @Override
            public void scrollToBottom() {

            }

            //监听滚动Y轴位置，标题栏背景随滚动渐变为不透明
            @Override
            public void onScroll(int scrollY) {
                Log.e(TAG, "scrollY: " + scrollY);
                // scrollY from 0 to 255 becomes the alpha byte: for scrollY 128, "%02X" gives "80"
                // and the color "#80FFFFFF", half-transparent white. Negative values match neither
                // branch and leave the color as it was.
                if (scrollY < 256 && scrollY >= 0) {
                    topLayout.setBackgroundColor(Color.parseColor("#" + String.format("%02X", scrollY) + "FFFFFF"));
                } else if (scrollY >= 256) {
                    topLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                }
            }


        });

        // Local drawable ids for the three banner pages, handed to the banner in this order.
        List<Integer> list = new ArrayList<>();
        list.add(R.mipmap.banner1);
        list.add(R.mipmap.banner2);
        list.add(R.mipmap.banner3);
        //设置多图广告
        banner.initBanner(list, true)
                .addPageMargin(-15, 20)   //设置item间隔及两边间距
                .addStartTimer(5)           //设置自动轮播
                .addRoundCorners(12)        //添加圆角效果
                .finishConfig();            //完成配置
        // Keeps the grids from taking focus inside the scroll view.
        recy1.setFocusable(false);
        recy2.setFocusable(false);

        // Turns off the bounce at both ends of the custom scroll view.
        scrollView.setEnableTopRebound(false);
        scrollView.setEnableBottomRebound(false);


    }

    @Override
    public void setClick() {
        // Each "more" link opens ListActivity with the same scene key its section was loaded with,
        // so the full list matches the section.
        more1.setOnClickListener(view -> {
            startActivity(new Intent(getContext(), ListActivity.class)
                    .putExtra("scenesAbbreviation", "jxjc"));
        });
        more2.setOnClickListener(view -> {
            startActivity(new Intent(getContext(), ListActivity.class)
                    .putExtra("scenesAbbreviation", "rmjc"));
        });

    }

    @Override
    public void requestData() {
        // Loads the "jxjc" section. Success always goes on to requestData2, whether or not items
        // came back; on an abnormal reply or error the chain stops here and neither the second
        // grid nor the version check runs.
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList")
                .addData("appCode", MyApplication.getAppCode())
                .addData("scenesAbbreviation", "jxjc")
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> beans) {
                        // With no items there is no header to fill, so setRecy1 is skipped and
                        // only the second section is loaded.
                        if (beans.isEmpty()) {
                            requestData2();
                            return;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
                        ArrayList<String> ids = new ArrayList<>();
                        ArrayList<String> titles = new ArrayList<>();
                        ArrayList<String> pictures = new ArrayList<>();
                        ArrayList<String> numbers = new ArrayList<>();

                        // Starts at 1 because item 0 becomes the header card; with 4 beans the
                        // header shows bean 0 and the grid gets beans 1 to 3.
                        for (int i = 1; i < beans.size(); i++) {
                            Bean bean = beans.get(i);
                            ids.add(bean.getMaterialId());
                            pictures.add(bean.getMaterialCover());
                            titles.add(bean.getMaterialName());
                            numbers.add(bean.getMaterialClickVolume());
                        }
                        // Header fields are kept in a flat map keyed the same way as the grid
                        // lists, plus "description", which only the header uses.
                        map.put("id", beans.get(0).getMaterialId());
                        map.put("title", beans.get(0).getMaterialName());
                        map.put("number", beans.get(0).getMaterialClickVolume());
                        map.put("description", beans.get(0).getMaterialDescription());
                        map.put("picture", beans.get(0).getMaterialCover());


                        hashMap.put("id", ids);
                        hashMap.put("title", titles);
                        hashMap.put("picture", pictures);
                        hashMap.put("number", numbers);
                        // The second request is started before this grid is built, so both proceed
                        // without waiting for each other.
                        requestData2();
                        setRecy1(hashMap, map);

                    }

                    @Override
                    public void onAbnormal(String code,String msg) {
                        // The server message is shown as a toast. getActivity() is read when the
                        // reply arrives, after the request was sent.
                        ToastUtil.showToast(getActivity(),msg);
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(getActivity(),"请求失败");
                    }
                })
                .requestData();
    }

    /**
     * Loads the "rmjc" section into the second grid, then starts the version check, so an update
     * prompt can only appear after this request succeeds.
     */
    public void requestData2() {
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList")
                .addData("appCode", MyApplication.getAppCode())
                .addData("scenesAbbreviation", "rmjc")
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> beans) {
                        HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
                        ArrayList<String> ids = new ArrayList<>();
                        ArrayList<String> titles = new ArrayList<>();
                        ArrayList<String> pictures = new ArrayList<>();
                        ArrayList<String> numbers = new ArrayList<>();

                        // Unlike the first section, every item goes into the grid since this
                        // section has no header card. The four lists are parallel: index i in each
                        // describes the same item.
                        for (int i = 0; i < beans.size(); i++) {
                            Bean bean = beans.get(i);
                            ids.add(bean.getMaterialId());
                            pictures.add(bean.getMaterialCover());
                            titles.add(bean.getMaterialName());
                            numbers.add(bean.getMaterialClickVolume());
                        }
                        hashMap.put("id", ids);
                        hashMap.put("title", titles);
                        hashMap.put("picture", pictures);
                        hashMap.put("number", numbers);
                        // The grid is set up first and then the version check starts.
                        setRecy2(hashMap);
                        getAppVersionInfo();
                    }

                    @Override
                    public void onAbnormal(String code,String msg) {
                        ToastUtil.showToast(getActivity(),msg);
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(getActivity(),"请求失败");
                    }
                })
                .requestData();

    }

    /**
     * Builds the three-column grid for the first section and puts the header card from headmap
     * above it. Tapping an item passes the value the adapter gives back as the "id" extra for
     * VideoActivity.
     */
    private void setRecy1(HashMap<String, ArrayList<String>> hashMap, HashMap<String, String> headmap) {

        CommonlyAdapter adapter = new CommonlyAdapter(getContext(), hashMap, R.layout.recy_rm);
        // Three columns for this section, against two in setRecy2.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recy1.setLayoutManager(manager);
        recy1.setItemAnimator(new DefaultItemAnimator());//添加动画出现效果
        // Nested scrolling is off so the outer scroll view does all the scrolling and the grid
        // lays out at full height inside it.
        recy1.setNestedScrollingEnabled(false);
        recy1.setAdapter(adapter);
        // The header is added after setAdapter, so it goes onto the adapter already attached to
        // recy1.
        setHeader(recy1, adapter, headmap);
        adapter.setOnItemClickListener(s -> {
            startActivity(new Intent(getContext(), VideoActivity.class)
                    .putExtra("id", s));
        });

    }

    /**
     * Inflates the header card, fills it from headmap and hands it to the adapter. Tapping it
     * opens VideoActivity for the first item's id.
     */
    private void setHeader(RecyclerView view, CommonlyAdapter adapter, HashMap<String, String> headmap) {
        // Inflating against the RecyclerView without attaching gives the card layout params from
        // that parent while leaving adding it to the adapter.
        View head = LayoutInflater.from(view.getContext()).inflate(R.layout.recy_f1_head, view,
                false);
        TextView title = head.findViewById(R.id.title);
        TextView text = head.findViewById(R.id.text);
        TextView volume = head.findViewById(R.id.volume);
        ImageView img = head.findViewById(R.id.img);
        title.setText(headmap.get("title"));
        text.setText(headmap.get("description"));
        // The count is shown with a fixed suffix appended; a missing value would print as the text
        // "null".
        volume.setText(headmap.get("number") + "次观看");
        Picasso.get().load(headmap.get("picture")).into(img);
        head.setOnClickListener(view1 -> {
            startActivity(new Intent(getContext(), VideoActivity.class)
                    .putExtra("id", headmap.get("id")));
        });
        // The header is attached here instead of being returned, so how it is placed in the grid
        // is left to CommonlyAdapter.
        adapter.setHeaderView(head);


    }

    /**
     * Builds the two-column grid for the second section; its item taps open VideoActivity the same
     * way as in the first grid.
     */
    private void setRecy2(HashMap<String, ArrayList<String>> hashMap) {

        CommonlyAdapter adapter = new CommonlyAdapter(getContext(), hashMap, R.layout.recy_zj);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recy2.setLayoutManager(manager);
        recy2.setNestedScrollingEnabled(false);
        recy2.setItemAnimator(new DefaultItemAnimator());//添加动画出现效果
        recy2.setAdapter(adapter);
        adapter.setOnItemClickListener(s -> {
            startActivity(new Intent(getContext(), VideoActivity.class)
                    .putExtra("id", s));
        });
    }


    private void toVideo(int position) {

    }

    /**
     * 请求电话状态和定位权限
     */
    private void getLocation() {
        // Collects only the permissions not yet granted, so the system prompt lists just those,
        // and nothing is asked for when both are held.
        List<String> permissionList = new ArrayList<>();

        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        permissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getContext(), permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }
        // Only in the result of requestPermissions, keyed by PERMISSION_REQUESTCODE, can it be
        // seen whether the user granted them.
        if (!permissionList.isEmpty()) {
            String[] permission = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(getActivity(), permission, PERMISSION_REQUESTCODE);
        }

    }

    /**
     * Asks the server for the latest version for this app code and channel, and opens the update
     * dialog only when its version code is higher than the installed one. Abnormal replies and
     * errors are ignored.
     */
    private void getAppVersionInfo() {

        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppVersionInfo")
                .addData("appCode", MyApplication.getAppCode())
                .addData("channelAbbreviation", MyApplication.getChannel())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> beans) {
                        // Stops quietly when the reply has no items or no version code, so no
                        // update is offered.
                        if (beans.isEmpty()){
                            return;
                        }
                        Log.i(TAG, "onSuccess: " + beans.get(0).getAppVersionCode());
                        if (beans.get(0).getAppVersionCode() == null){
                            return;
                        }
                        Log.i(TAG, beans.get(0).getAppVersionCode() + "<><><><><><><>" +
                                MyApplication.getVersionCode());
                        // Compared as integers, so "10" is greater than "9"; a non-numeric code on
                        // either side makes parseInt throw NumberFormatException.
                        if (Integer.parseInt(beans.get(0).getAppVersionCode()) > Integer.parseInt(MyApplication.getVersionCode())) {
                            update(beans.get(0).getAppDownloadUrl(), beans.get(0).getAppVersionName()
                                    , beans.get(0).getAppDescription());
                        }
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {

                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();
    }

    /**
     * Sets up UpdateAppUtils with the download url and a message made of the version name and
     * description, and shows its update dialog. The MD5 and download listeners are empty, so
     * progress and results are handled by the library alone.
     */
    public void update(String url, String appVersionName, String appDescription) {
        String s = "版本号: " + appVersionName+"\n"+appDescription;
        UpdateConfig updateConfig = new UpdateConfig();
        // Both the Wi-Fi check and the MD5 check of the downloaded package are turned on in the
        // library's update config.
        updateConfig.setCheckWifi(true);
        updateConfig.setNeedCheckMd5(true);
        UiConfig uiConfig = new UiConfig();
        // Picks one of the library's built-in dialog styles by its name string.
        uiConfig.setUiType("PLENTIFUL");
        UpdateAppUtils
                .getInstance()
                .apkUrl(url)
                .updateTitle("检测到新版本")
                .updateContent(s)
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .setMd5CheckResultListener(result -> {

                })
                .setUpdateDownloadListener(new UpdateDownloadListener() {
                    @Override
                    public void onDownload(int progress) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                })
                .update();
    }

    /**
     * Shows the non-cancelable consent dialog. Agreeing stores the "open" flag so later launches
     * skip it; refusing leads to a second dialog whose only ways out are agreeing or exiting.
     */
    private void startDialog(){
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        // show() runs before the window's content is replaced so the dialog has installed its own
        // layout first; the later setContentView then swaps in R.layout.dialog.
        alertDialog.show();
        //点击外部不可取消
        alertDialog.setCancelable(false);
        // Every view lookup and span below runs only when the dialog has a window.
        Window window = alertDialog.getWindow();
        if ( window != null ) {
            window.setContentView(R.layout.dialog);
            window.setGravity(Gravity.CENTER);
            TextView content = window.findViewById(R.id.tv_content);
            TextView cancel = window.findViewById(R.id.tv_cancel);
            TextView agree = window.findViewById(R.id.tv_agree);

            // The two setSpan calls take character offsets into this exact text (35 to 41 and 88
            // to 94), so any edit to the wording must move them to match.
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append("欢迎使用APP!\n\n我们非常重视您的个人信息和隐私保护。请务必审慎阅读《用户协议》的各项条款。我们需要向您收集相应的个人信息，包括但不限于设备信息、操作日志等。\n" +
                    "如您同意并接受《隐私政策》的全部条款，请点击\"同意并继续\"开始接受我们的服务。" +
                    "如您有任何疑问，可通过人用户中心与我们联系。");

                //1、按文本中顺序设置点击内容以及事件
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(getContext(), OtherActivity.class);
                    intent.putExtra("title", "用户协议");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置高亮字体颜色
                    ds.setColor(getResources().getColor(R.color.blue));
                        //去除下划线
                    ds.setUnderlineText(false);
                }
            },35,41, 0);

            // The second link uses the same styling as the first; the only difference is the title
            // extra passed to OtherActivity.
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(getContext(), OtherActivity.class);
                    intent.putExtra("title", "隐私条款");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置高亮字体颜色
                    ds.setColor(getResources().getColor(R.color.blue));
                    //去除下划线
                    ds.setUnderlineText(false);
                }
            },88,94, 0);

                //2、设置LinkMovementMethod，否则点击后仍无反应
            content.setMovementMethod(LinkMovementMethod.getInstance());
                //3、设置文本
            content.setText(style,TextView.BufferType.SPANNABLE);


            // Cancel does not close the dialog itself; it opens a second dialog on top that offers
            // agreeing again or leaving.
            cancel.setOnClickListener(view->{
                new AlertDialog.Builder(getActivity())
                        .setMessage("不同意将无法使用我们的产品和服务，并会退出APP！")
                        .setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Agreeing here closes the first dialog too, then stores the flag,
                                // just like the agree button.
                                alertDialog.cancel();
                                saveFirstEnterApp();
                            }
                        })
                        .setNegativeButton("不同意",(di,i)->{
                            // Refusing ends the whole process at once, not just this screen.
                            System.exit(0);
                        })
                        .create().show();
            });

            // Closes the dialog and stores the flag so onCreateView skips the dialog from then on.
            agree.setOnClickListener(view->{
                alertDialog.cancel();
                saveFirstEnterApp();
            });

        }

    }
    /**
     * True once the key "open" exists; only the key's presence is checked, never its stored value.
     */
    private boolean isFirstEnterApp(){
        return AppSharedUtil.contains(getContext(),"open");
    }

    /**
     * The stored "1" just makes the key exist, which is all isFirstEnterApp tests.
     */
    private void saveFirstEnterApp(){
        AppSharedUtil.put(getContext(),"open","1");
    }



}
