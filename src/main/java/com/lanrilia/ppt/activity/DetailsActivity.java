/*
 * Shows one material: it reads the material's id from the launching intent, fetches its info,
 * previews it in a WebView, and lets the user download and share it as a .pptx. onCreate runs the
 * Basics steps in order, so the views exist before the UI tweaks and click listeners use them, and
 * the request goes out last. The info reply fills urlString and fileName, which downloadFile
 * needs. A download tap rejects names that escape the ppt folder, shares a file that is already on
 * disk, or else starts DownloadUtil and shares the file once the download succeeds. From M on,
 * sharing goes through a FileProvider URI.
 */
package com.lanrilia.ppt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanrilia.ppt.Basics;
import com.lanrilia.ppt.R;
import com.lanrilia.ppt.tools.Bean;
import com.lanrilia.ppt.tools.DownloadUtil;
import com.lanrilia.ppt.tools.NetworkRequestInterface;
import com.lanrilia.ppt.tools.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DetailsActivity extends AppCompatActivity implements Basics {

    private static final String TAG = "DetailsActivity";
    /**
     * Stays null when the intent has no "id" extra, and the info request is still sent with that
     * null value.
     */
    private String materialId;
    private TextView title,download;
    private ImageView quit;
    private WebView webView;
    private String urlString,fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        if (getIntent().hasExtra("id")){
            Log.i(TAG, "onCreate: "+getIntent().getStringExtra("id"));
            materialId = getIntent().getStringExtra("id");
        }


        initView();
        AdjustmentUI();
        setClick();
        requestData();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        // The title and back views live inside the included layout deta_include, so they are
        // looked up through that layout rather than from the activity root.
        title = findViewById(R.id.deta_include).findViewById(R.id.title);
        quit = findViewById(R.id.deta_include).findViewById(R.id.img_start);
        download = findViewById(R.id.download);
        webView = findViewById(R.id.web);
    }

    /**
     * 调整UI
     */
    @Override
    public void AdjustmentUI() {
        title.setText("预览");
        quit.setImageResource(R.mipmap.arrow_left);
    }

    /**
     * 控件点击事件
     */
    @Override
    public void setClick() {

        //退出
        quit.setOnClickListener(v->finish());

        //下载
        download.setOnClickListener(v->downloadFile());

    }

    /**
     * 请求网络数据
     */
    @Override
    public void requestData() {

        // Posts materialId to the info endpoint. The callbacks below get either the parsed beans
        // or an abnormal result's code and message, and both error paths only show a toast.
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialInfo")
                .addData("materialId",materialId)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> beans) {

                        // All three values come from the first bean, so the list must hold at
                        // least one item. urlString and fileName are set only here, and a download
                        // tapped before this succeeds is refused.
                        initWeb(beans.get(0).getMaterialPreview());//初始化WebView

                        urlString = beans.get(0).getMaterialContent();

                        fileName = beans.get(0).getMaterialName();

                    }
                    @Override
                    public void onAbnormal(String resultCode, String resultMessage) {
                        ToastUtil.showToast(DetailsActivity.this,resultMessage);
                    }
                    @Override
                    public void onError() {
                        ToastUtil.showToast(DetailsActivity.this,"请求错误，请稍后重试！");
                    }
                }).requestData();

    }

    /**
     * 初始化WebView
     */
    private void initWeb(String url) {

        //获取WebSettings对象
        WebSettings webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);// 设置DOM storage API 打开
        // JavaScript and DOM storage are turned on for the preview page. Images are not blocked
        // and load automatically.
        webSettings.setJavaScriptEnabled(true); //如果访问的页面中要与Javascript交互，则WebView必须设置支持Javascript
        webSettings.setBlockNetworkImage(false);//是否阻止显示网络上的图片

        // 设置是否允许网页脚本上打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setAppCacheEnabled(true);      //设置开启缓存 ,默认关闭
        webSettings.setDomStorageEnabled(true);    //打开本地缓存提供JS调用，至关重要
        webSettings.supportMultipleWindows(); //  :多窗口
        // 设置是否允许WebView访问内容提供者
        webSettings.setAllowContentAccess(true);
        // The wide viewport together with overview mode fits the page to the screen width when it
        // first loads.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        //设置是否记住密码
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        webView.setWebChromeClient(new WebChromeClient());
        // Every link the page follows is loaded in this same WebView. Returning true tells the
        // WebView that the app handled the URL, so no outside app is started.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        Log.i(TAG, "initView: "+url);
        webView.loadUrl(url);
    }

    /**
     * 下载文件到本地
     */
    public void downloadFile() {

        checkWritePermission();

        // The target path is <external files dir>/ppt/<fileName>.pptx, so the name "Report" gives
        // .../files/ppt/Report.pptx. A null fileName becomes the text "null" in the path.
        File file = new File(getExternalFilesDir(null)+"/ppt/"+fileName+".pptx");
        // fileName comes from the server. A name such as ../x would resolve outside the ppt
        // folder, so such paths are refused before any download or share, as is a tap before
        // the info reply gave the URL.
        if (urlString == null || !isInsideDir(new File(getExternalFilesDir(null)+"/ppt/"), file)){
            ToastUtil.showToast(DetailsActivity.this,"下载失败");
            return;
        }
        // A file already on disk is shared at once and is not downloaded again, so a newer copy on
        // the server is not fetched.
        if (file.exists()){

            shareFile(file);

            ToastUtil.showToast(DetailsActivity.this,"文件已存在");

            return;
        }
        Log.i(TAG, "downloadFile: "+urlString);
        // DownloadUtil gets the URL and the ppt folder. Success and failure arrive through this
        // listener, and progress is only logged.
        DownloadUtil.get().download(urlString, getExternalFilesDir(null)+"/ppt/", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {

                // Shares the same File built above, so the share expects the download to have been
                // saved under that exact name.
                shareFile(file);

                // The callback comes on the download's background thread, which must return, so
                // the toast is shown from the main thread.
                runOnUiThread(() -> Toast.makeText(DetailsActivity.this,"下载完成,已保存至" + getExternalFilesDir(null)+"/ppt/文件夹下",Toast.LENGTH_LONG).show());
            }

            @Override
            public void onDownloading(int progress) {
                Log.d(TAG, "onDownloading: " + progress);
            }

            @Override
            public void onDownloadFailed() {
                // Like the success case, the toast is posted to the main thread.
                runOnUiThread(() -> ToastUtil.showToast(DetailsActivity.this,"下载失败"));

                Log.d(TAG, "onDownloadFailed: 下载失败");
            }
        });

    }

    /**
     * Canonical paths resolve .. and symlinks before the prefix test. The added separator stops a
     * sibling folder such as ppt2 from matching ppt. With dir /d/ppt, the file /d/ppt/a.pptx
     * passes, while /d/ppt/../x.pptx becomes /d/x.pptx and fails. An IOException also counts as
     * outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void shareFile(File file) {
        Log.i(TAG, "shareFile: "+Uri.parse(file.getPath()));
        Log.i(TAG, "shareFile: "+getExternalFilesDir(null));
        //分享文件：
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // 临时权限
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 设置分享文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The read and write grant flags let the receiving app open this content URI. The
            // authority must equal one that a FileProvider declares in the manifest, or
            // getUriForFile throws IllegalArgumentException. The file must also lie in a path that
            // provider exposes.
            Uri fileUri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider", // 与 AndroidManifest.xml 中的 authorities 匹配
                    file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        // 设置分享文件的 MIME 类型
        shareIntent.setType("application/vnd.openxmlformats-officedocument.presentationml.presentation");

        // The chooser is shown on every share, even when a default app is set for this MIME type.
        startActivity(Intent.createChooser(shareIntent, "选择分享应用"));
    }

    /**
     * 存储权限是否打开，提醒用户打开权限
     * @return 是否打开权限
     */
    public boolean checkWritePermission() {
        // Returns true only when the permission is already granted. Otherwise it prompts and
        // returns false at once, before the user answers.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // shouldShowRequestPermissionRationale is true after an earlier denial. In that case the
        // dialog sends the user to this app's settings page instead of asking again. Otherwise the
        // system request is made with request code 1.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有权限。
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Log.i(TAG, "checkWritePermission: 再次申请授权");

                // 用户已经拒绝过一次，再次弹出弹框申请
                new AlertDialog.Builder(this)
                        .setMessage("需要开启权限才能正常使用")
                        .setPositiveButton("设置", (dialog, which) -> {
                            Intent it = new Intent();
                            it.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            it.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(it);
                        }).setNegativeButton("取消", null).create().show();
            }else{
                Log.i(TAG, "checkWritePermission: 申请授权");

                // 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                ToastUtil.showToast(this,"请先允许应用获取权限");
            }
            return false;
        }
        return true;
    }

}
