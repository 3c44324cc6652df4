/*
 * Fetches one config per subclass by POSTing JSON to the base URL from XSAdSdk.init plus an action
 * path, and keeps the parsed response in config. The constructor starts the first fetch. post does
 * the HTTP work on a new thread and posts the outcome to the main looper, so the handlers, and the
 * config and updating writes inside them, run there. postRequest lets subclasses make other calls
 * with their own handler.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public abstract class BaseService<T extends BaseRespBean> {

    protected T config;

    /**
     * Blocks a second fetch while one runs; every outcome clears it, so reportConfigError can
     * retry after a failure.
     */
    private boolean updating;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the overridable isUpdateBlocked, isExpired and getRequestAction before subclass field
     * initializers, so those overrides must not rely on subclass fields.
     */
    public BaseService() {
        if (!isUpdateBlocked()) {
            checkConfigUpdate();
        }
    }

    protected abstract String getRequestAction();

    protected boolean isExpired() {
        return config == null;
    }

    protected void onUpdateConfigSuccess() {
    }

    protected boolean isUpdateBlocked() {
        return false;
    }

    public boolean isServiceReady() {
        return config != null;
    }

    protected void reportConfigError() {
        XSSDKDebug.onError("ERROR_CONFIG_NOTREADY " + getRequestAction());
        checkConfigUpdate();
    }

    protected void checkConfigUpdate() {
        if (!isExpired() || updating) {
            return;
        }
        updating = true;
        // Reads T from the direct superclass, e.g. InitConfig for InitConfigService, so Gson
        // builds the right bean; a subclass must extend BaseService with a concrete type argument
        // directly.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        post(getRequestAction(), new HashMap<String, Object>(), type, new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String url, T result, String dataString) {
                updating = false;
                config = result;
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestServerError(String url, String msg, String dataString) {
                updating = false;
            }

            @Override
            public void onPostRequestFail(String url, int errCode, String errMsg) {
                updating = false;
            }
        });
    }

    protected <R extends BaseRespBean> void postRequest(String action, Map<String, Object> params, RequestHandler<R> handler) {
        // Takes R from the handler's first generic interface, so the handler must be a class,
        // typically anonymous, that directly implements RequestHandler with a concrete type
        // argument.
        post(action, params, ((ParameterizedType) handler.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0], handler);
    }

    private <R extends BaseRespBean> void post(String action, final Map<String, Object> params, final Type type, final RequestHandler<R> handler) {
        final String url = XSAdSdk.getServerUrl() + action;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the failure comes before any response code, such as a refused
                // connection, and that value reaches onPostRequestFail.
                int status = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(new JSONObject(params).toString().getBytes("UTF-8"));
                    out.close();
                    status = connection.getResponseCode();
                    // Any non-2xx answer, e.g. 500, becomes an IOException and takes the failure
                    // path with errCode 500.
                    if (status / 100 != 2) {
                        throw new IOException("HTTP " + status);
                    }
                    // The \A delimiter makes the whole body one token; an empty body gives "".
                    Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    final String dataString = scanner.hasNext() ? scanner.next() : "";
                    final R result = new Gson().fromJson(dataString, type);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A parsed code of 0 is success; any other code goes to
                            // onPostRequestServerError with the server's msg.
                            if (result.code != 0) {
                                handler.onPostRequestServerError(url, result.msg, dataString);
                            } else {
                                handler.onPostRequestSuccess(url, result, dataString);
                            }
                        }
                    });
                } catch (final Exception e) {
                    final int errCode = status;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onPostRequestFail(url, errCode, e.toString());
                        }
                    });
                }
            }
        }).start();
    }
}
