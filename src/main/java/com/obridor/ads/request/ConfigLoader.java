/*
 * Starts a config fetch by running a FetchTask on the AsyncTask thread pool. FetchTask reads the
 * context field and FetchCallback reads the listener field directly.
 */
package com.obridor.ads.request;

import android.content.Context;
import android.os.AsyncTask;

public class ConfigLoader implements ConfigListener {
	private static final String TAG = ConfigLoader.class.getSimpleName();

	public interface LoadListener {
		void onFailed();
		void onLoaded(String response);
	}

	Context context;

	/**
	 * Read only when the result arrives; if it is null then, the result is dropped.
	 */
	LoadListener listener;

	public ConfigLoader(Context context) {
		this.context = context;
	}

	@Override
	public final void load() {
		FetchTask fetchTask = new FetchTask(this);
		fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public final void setListener(LoadListener listener){
		this.listener = listener;
	}

}
