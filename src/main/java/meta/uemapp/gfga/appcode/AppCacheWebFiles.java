/*
 * Keeps a local mirror of web files under the cache web directory. downloadFiles walks a server
 * list of url, MD5 and size entries and skips any entry that is incomplete or resolves outside
 * that directory. It downloads only files that are missing or whose MD5 differs. Each download
 * runs on its own DownloadThread while the caller waits on the shared lock, so files are fetched
 * one at a time. FileListListener receives the list response, runs downloadFiles on its callback
 * thread, clears running and saves the sync time to preferences.
 */
package meta.uemapp.gfga.appcode;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import meta.mhelper.AppHelper;
import meta.mhelper.CryptHelper;
import meta.mhelper.HttpHelper;
import meta.mhelper.HttpRequestConfig;

public class AppCacheWebFiles {
	/**
	 * Monitor shared by downloadFiles and DownloadThread: the caller waits on it and the download
	 * callbacks notify it.
	 */
	public static Object lock = new Object();
	/***
	 * 服务器返回 数组：fileUrl,fileMd5,fileSize
	 * 
	 * @param files
	 */
 	public static void downloadFiles(JsonArray files){
 		for(int i=0;i<files.size();i++){
 			try {
 				JsonObject file = files.get(i).getAsJsonObject();
 	 			String fileUrl= AppHelper.getJsonString(file,"fileUrl","");
 	 			String md5= AppHelper.getJsonString(file,"fileMd5","");
 	 			int size= AppHelper.getJsonInt(file,"fileSize",0);
 	 		    if(TextUtils.isEmpty(fileUrl)||TextUtils.isEmpty(md5)||size==0) continue;
 	 		    String startStr="//";
 	 		    int st=fileUrl.indexOf(startStr)>=0?fileUrl.indexOf(startStr)+startStr.length():0;
 	 		    String savePath= AppHelper.joinPath(AppGlobal.getCacheWebDir(),fileUrl.substring(st)).toLowerCase();
 	 			File f = new File(savePath);
 	 			String baseDir = new File(AppGlobal.getCacheWebDir().toLowerCase()).getCanonicalPath();
 	 			// Skips any entry whose canonical path leaves the cache directory, such as a url
 	 			// containing "../".
 	 			if(!f.getCanonicalPath().startsWith(baseDir + File.separator)) continue;
 	 			boolean needDown =! f.exists();
 	 			if(!needDown){
 	 				MessageDigest md = MessageDigest.getInstance("MD5");
 	 				// An existing file is hashed whole, and its hex digest is compared with
 	 				// fileMd5 as an exact string.
 	 				md.update(AppHelper.readFileRange(f, 0, (int)f.length()));
 	 				byte[] mdbs = md.digest();
 	 				String str= CryptHelper.toHex(mdbs);
 	 				if(str.equals(md5)==false) needDown =true;
 	 			}
 	 			if(needDown){
 	 				// wait until the download thread reports success or failure
 	 				synchronized (lock) {
 	 					try{
 	 						new DownloadThread(fileUrl, savePath).start();
 	 					}catch(Exception ee){ee.printStackTrace();} 
 						// wait releases lock so the new thread can enter its own synchronized
 						// block. This call returns only after a callback has called notify and the
 						// thread has left that block.
 						lock.wait();
 					}
 					Log.d("AppCacheWebFiles",String.format("%s_%s",i,savePath));
 					Thread.sleep(50);
 				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 		}
	}
	public static Timer timer;
	public static boolean running;
	/**
	 * Wraps the extension from getExtension in dots and searches the list. An extension "css"
	 * becomes ".css." and matches, while an empty one becomes ".." and does not. indexOf is
	 * case-sensitive.
	 */
	public static boolean isCacheableFile(String path){
		String exs=".html.htm.css.js.jpg.png.gif.ttf.svg.";
		path=new StringBuilder(".").append(AppHelper.getExtension(path)).append(".").toString();
		return  exs.indexOf(path)>=0;
	}
	public static Date lastSyncTime; 

	public static class FileListListener implements HttpHelper.OnProgressListener {
		public final JsonObject arg;

		public FileListListener(JsonObject arg) {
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
					// lastSyncTime has to be set before this response arrives. The stored value
					// always has its seconds written as 00.
					AppGlobal.putPref("cacheWebFiles_lastTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:00") .format(AppCacheWebFiles.lastSyncTime) );
					Log.d("CacheWebFiles", "complete,file count:" + fs.size()+",arg:"+arg.toString());
				} else {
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

	public static class DownloadThread extends Thread{
		public final String url;
		public final String savePath;
		public DownloadThread(String url,String savePath){
			this.url=url;
			this.savePath=savePath;
		}
		@Override
		public void run() {  
			// The thread holds lock for the whole download. notify in the callbacks needs that
			// monitor, so they must be invoked on this thread inside this block.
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
}
