package meta.uemapp.gfga.appcode;

import com.google.gson.JsonObject;

import meta.mhelper.HttpHelper;
import meta.mhelper.HttpRequestConfig;

public class AppCacheWebFiles$3 extends Thread{
	public final String url;
	public final String savePath;
	public AppCacheWebFiles$3(String url,String savePath){
		this.url=url;
		this.savePath=savePath;
	}
	@Override
	public void run() {  
		// Holding the monitor lets notify() in the callbacks run when they fire inside this block;
		// both outcomes notify so downloadFiles resumes.
		synchronized (AppCacheWebFiles.lock) {
			HttpHelper.downloadFile(url, savePath, new HttpRequestConfig(), new HttpHelper.OnProgressListener() {

				@Override
				public void onSuccess(Object data, HttpRequestConfig requestConfig) {
					JsonObject r=(JsonObject)data;
					AppCacheWebFiles.lock.notify();
				}

				@Override
				public void onError(int responseStatusCode, Exception error,
						HttpRequestConfig requestConfig) {
					error.printStackTrace();
					AppCacheWebFiles.lock.notify();
				}
			}, false);

		}
	}
}
