/*
 * Shows one material's video along with its details, a favourite toggle, a numbered episode strip
 * and a recommendation grid, and keeps local history and favourites in LitePal tables. onCreate
 * reads the "id" extra into materialId, binds the views, wires the favourite button, paints its
 * state and calls requestData. A successful detail fetch fills the text views, records history,
 * starts the player, then chains getAnthology, getAnthology2 and getRecommended to fill the
 * episode strip and the grid. Choosing another item in either list replaces materialId and calls
 * againGetData, which reloads the details and player but keeps the episode lists already built.
 * materialId is the key for the detail requests and for every database query.
 */
package com.lanrilia.ppt.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.ppt.Basics;
import com.lanrilia.ppt.MyApplication;
import com.lanrilia.ppt.R;
import com.lanrilia.ppt.adapter.AnthologyVerticalAdapder;
import com.lanrilia.ppt.adapter.CommonlyAdapter;
import com.lanrilia.ppt.sql.Collection;
import com.lanrilia.ppt.sql.History;
import com.lanrilia.ppt.tools.AppSharedUtil;
import com.lanrilia.ppt.tools.Bean;
import com.lanrilia.ppt.tools.NetworkRequestInterface;
import com.lanrilia.ppt.tools.ToastUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.litepal.LitePal;

public class VideoActivity extends AppCompatActivity implements Basics {
    private StandardGSYVideoPlayer mVideoView;
    private OrientationUtils orientationUtils;
    private RecyclerView recy, recommended;
    private LinearLayout videoLayout;
    /**
     * Parallel raw lists: index i holds an episode's material id and its 1-based label as a
     * string, appended across both anthology fetches.
     */
    private ArrayList materialIdList, numList;
    private TextView hits, materialName, title, sc;
    private ImageView scImg;
    /**
     * Filled from the detail response; name and img are copied into the Collection and History
     * rows this screen writes.
     */
    private String materialId, name, img, scenesAbbreviation, scenesName;
    /**
     * Captured once in onCreate, so every favourite and history timestamp saved by this screen
     * uses that single moment.
     */
    private Date curDate;
    private SimpleDateFormat formatter;
    private String TAG = "VideoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set, so it precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Intent mI = getIntent();
        // Without the extra, materialId stays null and that null is what the later requests and
        // queries receive.
        if (mI.hasExtra("id")) materialId = mI.getStringExtra("id");

        initView();
        setClick();
        AdjustmentUI();
        requestData();

        // Pattern with Chinese year, month and day markers, then three spaces before the 24-hour
        // time.
        formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        curDate = new Date(System.currentTimeMillis());
    }

    @Override
    public void initView() {
        recy = findViewById(R.id.recy_course);
        recommended = findViewById(R.id.recy_Recommended);
        mVideoView = findViewById(R.id.player);
        videoLayout = findViewById(R.id.video_layout);

        hits = findViewById(R.id.hits);
        materialName = findViewById(R.id.material_name);
        title = findViewById(R.id.video_title);
        sc = findViewById(R.id.video_sc);
        scImg = findViewById(R.id.video_sc_img);

        materialIdList = new ArrayList();
        numList = new ArrayList();
    }

    @Override
    public void AdjustmentUI() {
        // The only UI adjustment is painting the favourite button from what the Collection table
        // holds for materialId.
        refreshSC();
    }

    @Override
    public void setClick() {
        // Toggles the favourite: no row with ids equal to materialId inserts one with the current
        // name, cover and timestamp, while one or more matching rows are all deleted; refreshSC
        // then repaints the button either way.
        sc.setOnClickListener(v -> {
            List<Collection> collections = LitePal.where("ids = ?", materialId).find(Collection.class);
            for (Collection s : collections) {
                Log.i(TAG, "onClick: " + s.getIds());
            }
            if (collections.size() == 0) {
                Collection collection = new Collection();
                collection.setIds(materialId);
                collection.setName(name);
                collection.setImg(img);
                collection.setTime(formatter.format(curDate));
                if (collection.save()) {
                    Toast.makeText(MyApplication.getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                LitePal.deleteAll(Collection.class, "ids = ?", materialId);
                Toast.makeText(MyApplication.getContext(), "取消收藏", Toast.LENGTH_SHORT).show();
            }
            refreshSC();
        });
    }

    @Override
    public void requestData() {
        // Fetches the material detail; onSuccess reads only the first element of the returned
        // list.
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialInfo")
                .addData("materialId", materialId)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        Bean bean = list.get(0);
                        hits.setText(bean.getMaterialClickVolume() + " 人观看");
                        scenesAbbreviation = bean.getScenesAbbreviation();
                        scenesName = bean.getScenesName();
                        name = bean.getMaterialName();
                        materialName.setText(name);
                        title.setText(scenesName);
                        img = bean.getMaterialCover();
                        // History is written and the player started before getAnthology, which
                        // relies on scenesAbbreviation having just been set here.
                        preservation();
                        setController(bean.getMaterialPreview(), img);
                        getAnthology();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(VideoActivity.this, msg);
                        // On failure the player is still set up, with an empty URL, and the empty
                        // icon makes setController skip the thumbnail.
                        setController("", "");
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(VideoActivity.this, "请求错误，请稍后重试！");
                        setController("", "");
                    }
                }).requestData();
    }

    /**
     * Configures the player for url with the caching flag on and an empty title, optionally adds a
     * cover thumbnail, wires the back and fullscreen buttons, then starts playback; it runs again
     * for every item switch.
     */
    public void setController(String url, String icon) {
        mVideoView.setUp(url, true, "");
        // Picasso loads the cover asynchronously into a fresh ImageView that becomes the player's
        // thumbnail.
        if (icon.length() != 0) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.get().load(icon).into(imageView);
            imageView.requestLayout();
            mVideoView.setThumbImageView(imageView);
        }
        mVideoView.getTitleTextView().setVisibility(View.VISIBLE);
        mVideoView.getBackButton().setVisibility(View.VISIBLE);
        //设置旋转
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        // The previous listener is released just above because setController runs again on each
        // switch and would otherwise leave old orientation listeners registered.
        orientationUtils = new OrientationUtils(this, mVideoView);
        //设置全屏按键功能
        mVideoView.getFullscreenButton().setOnClickListener(v -> mVideoView.startWindowFullscreen(mVideoView.getContext(), false, true));
        mVideoView.setIsTouchWiget(true);
        mVideoView.getBackButton().setOnClickListener(v -> onBackPressed());
        mVideoView.startPlayLogic();
    }

    private void getAnthology() {
        Log.i(TAG, "素材 >>> " + scenesAbbreviation);
        // Whenever "_2" appears anywhere in the abbreviation, the last two characters are cut, so
        // "abc_2" becomes "abc"; getAnthology2 then appends "_2" back to query the second list.
        if (scenesAbbreviation.indexOf("_2") != -1)
            scenesAbbreviation = scenesAbbreviation.substring(0, scenesAbbreviation.length() - 2);
        Log.i(TAG, "素材 >>> " + scenesAbbreviation);
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialList")
                .addData("scenesAbbreviation", scenesAbbreviation)
                .addData("appCode", MyApplication.getAppCode())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        // Labels run "1" to n in the order the server returns the items.
                        for (int i = 0; i < list.size(); i++) {
                            Bean bean = list.get(i);
                            materialIdList.add(bean.getMaterialId());
                            numList.add(i + 1 + "");
                        }
                        // The second fetch starts only after the first succeeds; on abnormal or
                        // error results the chain stops and no episode strip or recommendations
                        // are built.
                        getAnthology2();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(VideoActivity.this, msg);
                    }

                    @Override
                    public void onError() {
                    }
                }).requestData();
    }

    private void getAnthology2() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialList")
                .addData("scenesAbbreviation", scenesAbbreviation + "_2")
                .addData("appCode", MyApplication.getAppCode())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        for (int i = 0; i < list.size(); i++) {
                            Bean bean = list.get(i);
                            materialIdList.add(bean.getMaterialId());
                            // Numbering continues from the current list size, e.g. three items
                            // from the first fetch give "1" to "3", then two more here get "4" and
                            // "5".
                            numList.add(numList.size() + 1 + "");
                        }
                        // Both the recommendation grid and the episode strip are built only once
                        // this second fetch succeeds.
                        getRecommended();
                        setRecyData(materialIdList, materialId, numList);
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(VideoActivity.this, msg);
                    }

                    @Override
                    public void onError() {
                    }
                }).requestData();
    }

    private void setRecy(HashMap map, HashMap headmap) {

    }

    /**
     * Recommendations always come from the fixed abbreviation "gj_2", regardless of the current
     * material.
     */
    private void getRecommended() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialList")
                .addData("scenesAbbreviation", "gj_2")
                .addData("appCode", MyApplication.getAppCode())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        HashMap map;
                        ArrayList ids, title, imageAddress, num, time;
                        map = new HashMap();
                        ids = new ArrayList();
                        title = new ArrayList();
                        imageAddress = new ArrayList();
                        time = new ArrayList();
                        num = new ArrayList();

                        // Takes at most four items; fewer are shown when the server returns fewer,
                        // and none on an empty list.
                        for (int i = 0; i < Math.min(4, list.size()); i++) {
                            Bean bean = list.get(i);
                            ids.add(bean.getMaterialId());
                            imageAddress.add(bean.getMaterialCover());
                            title.add(bean.getMaterialName());
                            num.add(bean.getMaterialClickVolume());
                            // Random whole number from 2000 to 11999 as a string, e.g.
                            // Math.random() of 0.25 gives 4500.
                            time.add((int) ((Math.random() * 10000) + 2000) + "");
                        }

                        // Each key maps to a list whose index i describes the same card; the map
                        // is handed to CommonlyAdapter as is.
                        map.put("id", ids);
                        map.put("title", title);
                        map.put("picture", imageAddress);
                        map.put("num", num);
                        map.put("time", time);
                        CommonlyAdapter commonlyAdapter = new CommonlyAdapter(MyApplication.getContext(), map, R.layout.recy_list);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(MyApplication.getContext(), 2);
                        recommended.setLayoutManager(gridLayoutManager);
                        recommended.setItemAnimator(new DefaultItemAnimator());
                        recommended.setNestedScrollingEnabled(false);
                        recommended.setAdapter(commonlyAdapter);

                        commonlyAdapter.setOnItemClickListener(mid -> {
                            // Clicking the material already playing does nothing.
                            if (mid.equals(materialId)) return;
                            // When the pay switch is "1", switching requires a stored "token" and
                            // member flag "1", otherwise a toast explains why; with any other
                            // switch value the switch happens directly.
                            if (MyApplication.getPaySwitch().equals("1")) {
                                if (AppSharedUtil.contains(MyApplication.getContext(), "token")) {
                                    if (MyApplication.getMemberFlag().equals("1")) {
                                        // The adapter's mid and materialId are changed together
                                        // before reloading the detail.
                                        commonlyAdapter.mid = mid;
                                        materialId = mid;
                                        againGetData();
                                    } else {
                                        ToastUtil.showToast(VideoActivity.this, "您不是会员");
                                    }
                                } else {
                                    ToastUtil.showToast(VideoActivity.this, "请先登录");
                                }
                            } else {
                                commonlyAdapter.mid = mid;
                                materialId = mid;
                                againGetData();
                            }

                        });
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(VideoActivity.this, msg);
                    }

                    @Override
                    public void onError() {
                    }
                }).requestData();
    }

    /**
     * Builds the horizontal episode strip; mid is the id current at build time and is passed with
     * the pay switch value into the adapter.
     */
    private void setRecyData(ArrayList ids, String mid, ArrayList numList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        AnthologyVerticalAdapder anthologyVerticalAdapder = new AnthologyVerticalAdapder(MyApplication.getContext(), numList, ids, MyApplication.getPaySwitch(), mid);
        // Uses the same current-item check and membership gate as the recommendation grid.
        anthologyVerticalAdapder.setOnItemClickListener((mid1, pos) -> {
            if (mid1.equals(materialId)) return;
            if (MyApplication.getPaySwitch().equals("1")) {
                if (AppSharedUtil.contains(MyApplication.getContext(), "token")) {
                    if (MyApplication.getMemberFlag().equals("1")) {
                        anthologyVerticalAdapder.mid = mid1;
                        materialId = mid1;
                        againGetData();
                    } else {
                        ToastUtil.showToast(VideoActivity.this, "您不是会员");
                    }
                } else {
                    ToastUtil.showToast(VideoActivity.this, "请先登录");
                }
            } else {
                anthologyVerticalAdapder.mid = mid1;
                materialId = mid1;
                againGetData();
            }
        });
        recy.setAdapter(anthologyVerticalAdapder);
        recy.setLayoutManager(layoutManager);
        recy.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Reloads details for the new materialId and, unlike requestData, also repaints the favourite
     * button; it does not rebuild the episode strip or grid, and failures are silent.
     */
    private void againGetData() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialInfo")
                .addData("materialId", materialId)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        Bean bean = list.get(0);
                        hits.setText(bean.getMaterialClickVolume() + " 人观看");
                        scenesAbbreviation = bean.getScenesAbbreviation();
                        scenesName = bean.getScenesName();
                        name = bean.getMaterialName();
                        materialName.setText(name);
                        title.setText(scenesName);
                        img = bean.getMaterialCover();
                        refreshSC();
                        preservation();
                        setController(bean.getMaterialPreview(), img);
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
     * Records the viewed material: an existing History row for materialId only has its time
     * rewritten through updateAll on the otherwise-empty History object, while a missing one is
     * inserted with id, name, cover and time; any exception is only logged.
     */
    private void preservation() {
        try {
            History h = new History();
            if (LitePal.where("ids = ?", materialId).find(History.class).size() > 0) {
                h.setTime(formatter.format(curDate));
                h.updateAll("ids = ?", materialId);
            } else {
                h.setIds(materialId);
                h.setName(name);
                h.setImg(img);
                h.setTime(formatter.format(curDate));
                h.save();
            }
        } catch (Exception e) {
            Log.e(TAG, "preservation: ", e);
        }
    }

    /**
     * Reads the Collection rows for materialId and switches the icon, label and colour between the
     * favourited and plain states.
     */
    private void refreshSC() {
        List<Collection> collections = LitePal.where("ids = ?", materialId).find(Collection.class);
        if (collections.size() > 0) {
            scImg.setImageResource(R.mipmap.issc);
            sc.setText("已收藏");
            sc.setTextColor(Color.parseColor("#3690F4"));
        } else {
            scImg.setImageResource(R.mipmap.sc);
            sc.setText("收藏");
            sc.setTextColor(Color.parseColor("#999999"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen"); // 保证 onPageEnd 在onPause
        // Analytics pause is recorded before the video is paused.
        MobclickAgent.onPause(this);
        mVideoView.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The fullscreen flag is re-added on every resume, not only at creation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MobclickAgent.onPageStart("MainScreen");
        mVideoView.onVideoResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first triggers the fullscreen button and returns, so the activity
        // stays open.
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mVideoView.getFullscreenButton().performClick();
            return;
        }
        // Player callbacks are cleared before the activity finishes so they no longer reach it.
        mVideoView.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every video held by the shared manager, then the orientation listener if one
        // was created.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }
}
