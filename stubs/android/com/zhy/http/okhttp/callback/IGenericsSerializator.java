// Stand-in for okhttputils (com.zhy.http.okhttp): turns a reply body into an object of a class.
package com.zhy.http.okhttp.callback;

public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
