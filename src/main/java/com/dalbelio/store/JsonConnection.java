package com.dalbelio.store;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Posts JSON bodies to the REST services. A failed connection is thrown unchecked, since its
 * callers catch only encoding and JSON errors.
 */
public class JsonConnection {

	public HttpResponse request(StringEntity body, String url) {
		HttpPost httpPost = new HttpPost(url);
		body.setContentType("application/json");
		httpPost.setEntity(body);
		try {
			return new DefaultHttpClient().execute(httpPost);
		} catch (IOException e) {
			throw new IllegalStateException("No answer from " + url, e);
		}
	}

	public String parseResponse(HttpResponse response) {
		try {
			return EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
