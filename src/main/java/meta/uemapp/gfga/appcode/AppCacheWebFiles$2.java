package meta.uemapp.gfga.appcode;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;

import meta.mhelper.AppHelper;
import meta.mhelper.HttpHelper;
import meta.mhelper.HttpRequestConfig;

public class AppCacheWebFiles$2 implements HttpHelper.OnProgressListener {
	public final JsonObject arg;

	public AppCacheWebFiles$2(JsonObject arg) {
		this.arg = arg;
	}

	@Override
	public void onSuccess(Object data, HttpRequestConfig requestConfig) {
		JsonObject r = (JsonObject) data;
		try {
			int code = AppHelper.getJsonInt(r, "code", 0);
			if (code == 1) {
				JsonObject dt = r.get("data").getAsJsonObject();
				JsonArray fs = dt.get("files").getAsJsonArray();
				AppCacheWebFiles.downloadFiles(fs);
				AppCacheWebFiles.running=false;
				// Seconds are zeroed, e.g. 10:15:42 is stored as 10:15:00.
				AppGlobal.putPref("cacheWebFiles_lastTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:00") .format(AppCacheWebFiles.lastSyncTime) );
				android.util.Log.d("CacheWebFiles", "complete,file count:" + fs.size()+",arg:"+arg.toString());
			} else {
				// Any other code shows the server's msg as a toast.
				AppGlobal.showToast("读取文件错误：" + AppHelper.getJsonString(r, "msg", ""));
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	@Override
	public void onError(int responseStatusCode, Exception error, HttpRequestConfig requestConfig) {
		AppCacheWebFiles.running=false;
	}
}
