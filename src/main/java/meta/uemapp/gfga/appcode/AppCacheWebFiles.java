package meta.uemapp.gfga.appcode;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Timer;

import meta.mhelper.AppHelper;
import meta.mhelper.CryptHelper;

/**
 * Keeps the web cache directory in step with the server's file list; lock pairs the loop with each
 * download thread.
 */
public class AppCacheWebFiles {
	public static Object lock = new java.lang.Object();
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
 	 		    if(AppHelper.isEmpty(fileUrl)||AppHelper.isEmpty(md5)||size==0) continue;
 	 		    String startStr="//";
 	 		    int st=fileUrl.indexOf(startStr)>=0?fileUrl.indexOf(startStr)+startStr.length():0;
 	 		    String savePath= AppHelper.joinPath(AppGlobal.getCacheWebDir(),fileUrl.substring(st)).toLowerCase();
 	 			File f = new File(savePath);
 	 			String baseDir = new File(AppGlobal.getCacheWebDir().toLowerCase()).getCanonicalPath();
 	 			// Entries whose canonical path leaves the cache directory, e.g. through "../", are
 	 			// skipped.
 	 			if(!f.getCanonicalPath().startsWith(baseDir + File.separator)) continue;
 	 			// An existing file is fetched again only when its MD5 hex differs from fileMd5.
 	 			boolean needDown =! f.exists();
 	 			if(!needDown){
 	 				MessageDigest md = MessageDigest.getInstance("MD5");
 	 				md.update(AppHelper.readFileRange(f, 0, (int)f.length()));
 	 				byte[] mdbs = md.digest();
 	 				String str= CryptHelper.toHex(mdbs);
 	 				if(str.equals(md5)==false) needDown =true;
 	 			}
 	 			if(needDown){
 	 				// wait until the download thread reports success or failure
 	 				synchronized (lock) {
 	 					try{
 	 						// Started while this thread holds lock, so the download thread cannot
 	 						// enter its own synchronized block until wait() releases it.
 	 						new AppCacheWebFiles$3(fileUrl, savePath).start();
 	 					}catch(Exception ee){ee.printStackTrace();} 
 						lock.wait();
 					}
 					android.util.Log.d("AppCacheWebFiles",String.format("%s_%s",i,savePath));
 					Thread.sleep(50);
 				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 		}
	}
	public static Timer timer;
	public static boolean running;
	public static boolean isCacheableFile(String path){
		String exs=".html.htm.css.js.jpg.png.gif.ttf.svg.";
		// Wrapping in dots makes only whole extensions match: "js" gives ".js." and is found, "j"
		// gives ".j." and is not.
		path=new StringBuilder(".").append(AppHelper.getExtension(path)).append(".").toString();
		return  exs.indexOf(path)>=0;
	}
	public static Date lastSyncTime; 
}
