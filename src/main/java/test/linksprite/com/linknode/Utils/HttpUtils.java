/*
 * Sends JSON and string HTTP requests through one Volley RequestQueue per instance and hands each
 * outcome to an HttpCallBack. Each public method builds its request with listener and
 * errorListener wrapping the same callback, then passes it to send, which queues it only when a
 * connected network is reported. The callback type is raw, so the reply type depends on the
 * method: a JSONObject for httpPost and httpGet, a String for httpGetStr and httpDelete.
 */
package test.linksprite.com.linknode.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Volley requests to the cloud. Each call first checks for a connected network; without one it
 * calls noNet() and sends nothing. Replies arrive on the main thread through the HttpCallBack.
 */
public class HttpUtils {

    /**
     * The queue is given only the application context, not the Activity passed to newInstance.
     */
    private RequestQueue queue;

    private HttpUtils(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Each call makes a new instance and so a new RequestQueue; callers that want one queue must
     * keep the instance.
     */
    public static HttpUtils newInstance(Context context) {
        return new HttpUtils(context);
    }

    public interface HttpCallBack<T> {
        void onResponse(T response);

        void onErrorResponse(VolleyError error);

        void noNet();
    }

    public void httpPost(Context context, JSONObject jsonObject, String url, HttpCallBack callBack) {
        send(context, new JsonObjectRequest(Request.Method.POST, url, jsonObject, listener(callBack), errorListener(callBack)), callBack);
    }

    public void httpGet(Context context, String url, HttpCallBack callBack) {
        send(context, new JsonObjectRequest(Request.Method.GET, url, null, listener(callBack), errorListener(callBack)), callBack);
    }

    public void httpGetStr(Context context, String url, HttpCallBack callBack) {
        send(context, new StringRequest(Request.Method.GET, url, listener(callBack), errorListener(callBack)), callBack);
    }

    public void httpDelete(Context context, String url, HttpCallBack callBack) {
        send(context, new StringRequest(Request.Method.DELETE, url, listener(callBack), errorListener(callBack)), callBack);
    }

    private void send(Context context, Request request, HttpCallBack callBack) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, or one not yet connected, the built request is dropped and
        // neither onResponse nor onErrorResponse is ever called.
        if (info == null || !info.isConnected()) {
            callBack.noNet();
            return;
        }
        queue.add(request);
    }

    /**
     * Unchecked: T is whatever the request yields, handed to the raw callback as is.
     */
    private static <T> Response.Listener<T> listener(final HttpCallBack callBack) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                callBack.onResponse(response);
            }
        };
    }

    private static Response.ErrorListener errorListener(final HttpCallBack callBack) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onErrorResponse(error);
            }
        };
    }
}
