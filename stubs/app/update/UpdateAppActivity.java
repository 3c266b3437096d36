/*
 * Stand-in for the update library's dialog (see UpdateAppUtils.java): the title, the content and
 * an update button that downloads the apk into the app's external files.
 */
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateAppUtils config = UpdateAppUtils.getInstance();
        new AlertDialog.Builder(this)
                .setTitle(config.title)
                .setMessage(config.content)
                .setPositiveButton("立即更新", (dialog, which) -> download(config))
                .setNegativeButton("暂不更新", null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }

    private void download(UpdateAppUtils config) {
        File file = new File(getExternalFilesDir(null), Uri.parse(config.apkUrl).getLastPathSegment());
        new Thread(() -> {
            config.downloadListener.onStart();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(config.apkUrl).openConnection();
                int total = connection.getContentLength();
                int sum = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int len; (len = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, len);
                        sum += len;
                        config.downloadListener.onDownload(total > 0 ? sum * 100 / total : 0);
                    }
                }
                config.downloadListener.onFinish();
            } catch (Exception e) {
                config.downloadListener.onError(e);
            }
        }).start();
    }
}
