/*
 * Builds the config PostRequest from RequestBuilder's params in doInBackground, off the main
 * thread. onPostExecute then hands it to HttpPostTask with a FetchCallback bound to this task,
 * whose loader field gives the callback its listener.
 */
package com.obridor.ads.request;

import android.os.AsyncTask;

import com.obridor.ads.common.request.RequestBuilder;
import com.obridor.ads.banner.request.PostRequest;
import com.obridor.ads.banner.request.RequestMarker;
import com.obridor.ads.http.HttpPostTask;
import com.obridor.ads.banner.request.RequestParams.RequestParamsBuilder;

final class FetchTask extends AsyncTask<Void, Void, PostRequest> {

	final ConfigLoader loader;

	FetchTask(ConfigLoader loader) {
		this.loader = loader;
	}

	@Override
	protected final PostRequest doInBackground(Void... params) {
		RequestBuilder build = new RequestBuilder(loader.context);
		RequestParamsBuilder builder = new RequestParamsBuilder(build.buildParams());
		PostRequest.PostRequestBuilder requestBuilder = new PostRequest.PostRequestBuilder();
		requestBuilder.setUrl("https://mediation.adsdk.example/api/v1?serviceid=1");
		requestBuilder.setParams(builder.build());
		return requestBuilder.build();
	}

	@Override
	protected final void onPostExecute(PostRequest request) {
		new RequestMarker();
		// HttpPostTask moves the network call to its own executor, so onPostExecute returns at
		// once.
		HttpPostTask task = new HttpPostTask(request);
		task.execute(new FetchCallback(this));
	}

}
