/*
 * Sends one PostRequest as a form-encoded POST on the background executor and hands the outcome to
 * an AdLoadCallback. execute stores the callback and queues run. run calls requestUrl up to
 * retryCount times, and the first non-empty body is wrapped in an AdLoadRequest with NO_ERROR.
 * requestUrl reports SSLEXCEPTION or EXCEPTION itself on each failed attempt and returns an empty
 * string.
 */
package com.obridor.ads.http;

import android.net.Uri;
import android.text.TextUtils;

import com.obridor.ads.banner.request.AdLoadCallback;
import com.obridor.ads.banner.request.AdLoadRequest;
import com.obridor.ads.banner.request.PostRequest;
import com.obridor.ads.banner.request.AdRequestExecutor;
import com.obridor.ads.integration.Decryptor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLException;

public class HttpPostTask implements AdRequestExecutor, Runnable {

	@SuppressWarnings("unused")
	private static final String TAG = HttpPostTask.class.getSimpleName();

	private PostRequest request;


	/**
	 * Static, so one value is shared by every instance; the public constructor passes the current
	 * value back in, which keeps it at 1 and gives run a single attempt.
	 */
	private static int retryCount = 1;

	private HttpPostTask(int retryCount, PostRequest request) {
		HttpPostTask.retryCount = retryCount;
		this.request = request;
	}

	/**
	 * Instantiates a new http post task.
	 *
	 * @param request the request
	 */
	public HttpPostTask(PostRequest request) {
		this(HttpPostTask.retryCount, request);
	}

	private int redirectCount = 0;

	private String requestUrl(String url) {
		String str = "";
		InputStream is = null;
		HttpURLConnection connection = null;
		OutputStream os = null;
		PrintWriter pw = null;
		try {
			Uri uri = Uri.parse(url);
			String encrypt = uri.getQueryParameter("isz");// "1" means the response body is encrypted
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 头设定
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", "utf-8");
			if (!TextUtils.isEmpty(null)) {
				connection.setRequestProperty("User-Agent", null);
			}
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// Timeouts come from the request params; 0 would mean no timeout for
			// HttpURLConnection.
			connection.setReadTimeout(request.getParams().getReadTimeout());
			connection.setConnectTimeout(request.getParams().getConnectTimeout());

			// The body is written only when the params give a non-blank query string; otherwise
			// the POST goes out with no body.
			if (request.getParams().toQueryString() != null && !request.getParams().toQueryString().trim().equals("")) {
				pw = new PrintWriter(connection.getOutputStream());
				pw.print(request.getParams().toQueryString());
				pw.flush();
			}

			//读取数据
			is = connection.getInputStream();

			byte[] buff = new byte[1024];
			int length = 0;
			ByteArrayOutputStream readByte = new ByteArrayOutputStream();
			while ((length = is.read(buff)) != -1) {
				readByte.write(buff, 0, length);
			}
			readByte.flush();
			readByte.close();
			// Bytes are decoded with the platform default charset before any decryption.
			str = readByte.toString();
			if ("1".equals(encrypt)) {
				str = Decryptor.decrypt(str);
			}
		} catch (SSLException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onResult(ErrorCode.SSLEXCEPTION);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onResult(ErrorCode.EXCEPTION);
			}
		} finally {
			closeQuietly(is);
			closeQuietly(pw);
			closeQuietly(os);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return str;
	}

	/**
	 * 关闭quietly.
	 *
	 * @param closeable the closeable
	 */
	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private AdLoadCallback listener;

	@Override
	public final void execute(AdLoadCallback listener) {
		this.listener = listener;
		BackgroundExecutor.execute(this);
	}

	@Override
	public void run() {
		String ret = null;
		// After an empty attempt i the thread sleeps i seconds, so the first retry follows at
		// once. When every attempt returns empty, run itself sends nothing.
		for (int i = 0; i < retryCount; i++) {
			ret = requestUrl(request.getUrl());
			if (!TextUtils.isEmpty(ret)) {
				AdLoadRequest.AdLoadRequestBuilder builder = new AdLoadRequest.AdLoadRequestBuilder(ret, ErrorCode.NO_ERROR);
				if (listener != null) {
					listener.onResult(builder.build());
				}
				return;
			} else {
				try {
					Thread.sleep(i * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
