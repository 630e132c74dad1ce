// Stand-in for the xUtils 2 library, which is not served: only the members this app calls, doing the real work.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Body of a request: url-encoded form (UTF-8), or multipart/form-data as soon as a file was added.
 */
public class RequestParams {

	private static final String CHARSET = "UTF-8";

	private final List<NameValuePair> mListText = new ArrayList<NameValuePair>();
	private final Map<String, File> mMapFile = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		mListText.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(List<NameValuePair> list) {
		mListText.addAll(list);
	}

	public void addBodyParameter(String name, File file) {
		mMapFile.put(name, file);
	}

	public HttpEntity getEntity() {
		try {
			if (mMapFile.isEmpty()) {
				return new UrlEncodedFormEntity(mListText, CHARSET);
			}
			Charset charset = Charset.forName(CHARSET);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);
			for (NameValuePair pair : mListText) {
				entity.addPart(pair.getName(), new StringBody(pair.getValue() == null ? "" : pair.getValue(), charset));
			}
			for (Map.Entry<String, File> part : mMapFile.entrySet()) {
				entity.addPart(part.getKey(), new FileBody(part.getValue()));
			}
			return entity;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
