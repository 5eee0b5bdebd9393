/*
 * Bridges HttpPostTask's outcome to the loader's LoadListener. Any ErrorCode becomes onFailed, and
 * a request becomes onLoaded with its response only when isPreload is true, else onFailed. Nothing
 * is reported when no listener is set.
 */
package com.obridor.ads.request;

import com.obridor.ads.banner.request.AdLoadCallback;
import com.obridor.ads.banner.request.AdLoadRequest;
import com.obridor.ads.http.ErrorCode;

final class FetchCallback implements AdLoadCallback {
	private FetchTask task;

	FetchCallback(FetchTask task) {
		this.task = task;
	}

	@Override
	public final void onResult(ErrorCode errorCode) {
		if(task.loader.listener != null){
			task.loader.listener.onFailed();
		}
	}

	@Override
	public final void onResult(AdLoadRequest request) {
		if(task.loader.listener != null){
			if(request.isPreload()){
				task.loader.listener.onLoaded(request.getResponse());
			}else{
				task.loader.listener.onFailed();
			}
		}
	}
}
