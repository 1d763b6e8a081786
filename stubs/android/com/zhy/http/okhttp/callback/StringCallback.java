// Stand-in for okhttputils (com.zhy.http.okhttp): delivers the reply body as a String.
// Callers override either onResponse(String,int) or the raw onResponse(Object,int), so this extends
// the raw Callback and the Object form hands on to the String form.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

@SuppressWarnings("rawtypes")
public abstract class StringCallback extends Callback {
    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }

    @Override
    public void onResponse(Object response, int id) {
        onResponse((String) response, id);
    }

    public void onResponse(String response, int id) {
    }
}
