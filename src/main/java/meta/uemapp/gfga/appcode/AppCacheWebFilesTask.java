/*
 * A Timer job that asks the server which web files changed since the last sync. It hands the reply
 * to AppCacheWebFiles.FileListListener together with the request parameters. It shares the running
 * flag and lastSyncTime with AppCacheWebFiles, which holds the rest of the sync.
 */
package meta.uemapp.gfga.appcode;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.TimerTask;

import meta.mhelper.HttpHelper;
import meta.mhelper.HttpRequestConfig;

public class AppCacheWebFilesTask extends TimerTask {
	@Override
	public void run() {
		try{
			Log.d("CacheWebFiles","Start");
			// No host or a sync already in flight ends the run; running is cleared by the response
			// callback, not here.
			if(TextUtils.isEmpty(AppConfig.getHost())||AppCacheWebFiles.running) return;
			AppCacheWebFiles.running=true;
			// Taken before the request; the response handler stores it as the next lastTime.
			AppCacheWebFiles.lastSyncTime= new Date();
			JsonObject dt = new JsonObject();
			dt.addProperty("companyCode", AppConfig.companyCode);
			dt.addProperty("lastTime", AppGlobal.getPref("cacheWebFiles_lastTime"));
			// The parameters travel as URL-encoded JSON in the data query value.
			String url=AppConfig.getHost().concat("/api/config.getchchewebfiles?data=").concat(Uri.encode(dt.toString()));
			HttpHelper.requestAsync(url, null,JsonObject.class, new HttpRequestConfig(), new AppCacheWebFiles.FileListListener(dt));
		}catch(Exception ee){
			// An uncaught exception would end the Timer thread, so it is only printed here.
			ee.printStackTrace();
		}
	}
}
