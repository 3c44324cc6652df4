/*
 * Outcome callbacks for one POST, called by BaseService on the main thread.
 */
package com.valrera.android.xsbusi.service;

public interface RequestHandler<T> {

    void onPostRequestSuccess(String url, T result, String dataString);

    void onPostRequestServerError(String url, String msg, String dataString);

    void onPostRequestFail(String url, int errCode, String errMsg);

}
