package com.lanrilia.ppt.tools;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanrilia.ppt.MyApplication;
import com.lanrilia.ppt.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request to the app's server: the path, the form fields and the callbacks are set in a chain,
 * then requestData() posts it off the main thread. The reply is
 * {"resultCode": "...", "resultMessage": "...", "data": [ ... ]}; the callbacks run on the main
 * thread.
 */
public class NetworkRequestInterface {

    /** The resultCode of a successful reply. */
    public static final String SUCCESS = "200";

    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    private String url;
    private final FormBody.Builder form = new FormBody.Builder();
    private State state;

    public static NetworkRequestInterface getInterface() {
        return new NetworkRequestInterface();
    }

    public NetworkRequestInterface setUrl(String url) {
        this.url = url;
        return this;
    }

    public NetworkRequestInterface addData(String key, String value) {
        form.add(key, String.valueOf(value));
        return this;
    }

    public NetworkRequestInterface getState(State state) {
        this.state = state;
        return this;
    }

    /**
     * Posts the form to the server_url setting + path. A failed connection, a status other than
     * 2xx or a body that is not the reply's JSON gives onError.
     */
    public void requestData() {
        Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder()
                .url(MyApplication.getContext().getString(R.string.server_url) + url)
                .post(form.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(state::onError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Reply reply = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        reply = gson.fromJson(body.string(), Reply.class);
                    }
                } catch (IOException | JsonParseException e) {
                    // Not the reply's JSON: reply stays null and gives onError.
                }
                Reply r = reply;
                main.post(() -> {
                    if (r == null || r.resultCode == null) {
                        state.onError();
                    } else if (SUCCESS.equals(r.resultCode)) {
                        state.onSuccess(r.data == null ? new ArrayList<>() : r.data);
                    } else {
                        state.onAbnormal(r.resultCode, r.resultMessage);
                    }
                });
            }
        });
    }

    public interface State {
        void onSuccess(ArrayList<Bean> beans);

        void onAbnormal(String code, String msg);

        void onError();
    }

    private static class Reply {
        String resultCode;
        String resultMessage;
        ArrayList<Bean> data;
    }
}
