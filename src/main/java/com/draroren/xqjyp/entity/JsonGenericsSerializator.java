package com.draroren.xqjyp.entity;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.IGenericsSerializator;

/**
 * Turns a reply into the bean a GenericsCallback asks for, with Gson.
 */
public class JsonGenericsSerializator implements IGenericsSerializator {

	/**
	 * Gson is thread-safe, so one instance serves every callback.
	 */
	private final Gson gson = new Gson();

	@Override
	public <T> T transform(String response, Class<T> classOfT) {
		// Malformed JSON throws JsonSyntaxException. Null or empty input returns null.
		return gson.fromJson(response, classOfT);
	}
}
