/*
 * Process-wide state and helpers: the Application, lazily created storage directories, a per-key
 * object map, shared preferences under one file name, toasts and media-store registration. Each
 * directory getter builds its path on the first call, creates the folder if missing and caches the
 * string, so later calls do no file work. Several helpers read the application field directly
 * rather than through getApplication, so it has to be set before they run.
 */
package meta.uemapp.gfga.appcode;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import meta.mhelper.AppHelper;
import meta.uemapp.gfga.network.ACache;

public class AppGlobal {
	public static Application application;
	public static String filesDir, tempDir,pictureDir,downloadDir,cacheWebDir;
	public static ACache cache;
	public static String pendingWebUrl;
	/**
	 * getCache returns null when a key is absent.
	 */
	public static HashMap<String, HashMap<String, Object>> cacheMap = new HashMap<String, HashMap<String, Object>>();
	public static String cacheKey =null;
	public static Handler mainHandler;
	
	/**
	 * Names the file IMG_ plus the current time to the second, so two calls within one second
	 * return the same path.
	 */
	public static String newImageFileName(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = dateFormat.format(new  Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        return AppGlobal.getPictureDir() + File.separator+imageFileName;
   }
	
	/**
	 * Before Android N a file Uri is returned. From N on, a content Uri comes from the
	 * FileProvider whose authority is the package name plus ".fileprovider", which must match the
	 * provider declared in the manifest and cover the file's folder.
	 */
	public  static Uri toUri(String filePath) {
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
			return Uri.fromFile(new File(filePath));
		}
		return  FileProvider.getUriForFile(AppGlobal.application, AppGlobal.application.getPackageName() + ".fileprovider", new File(filePath));
 	}
	
	public static HashMap<String, Object> getCache(String cacheKey) {
		HashMap<String, Object> c = null;
		if (cacheMap.containsKey(cacheKey)) {
			c = cacheMap.get(cacheKey);
		}
		return c;
	}

	/**
	 * When the field is null, reads the Application by reflection through
	 * ActivityThread.currentActivityThread and stores it. If that fails the result stays null.
	 */
	public static Application getApplication() {
		if (application != null)
			return application;

		try {
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod(
					"currentActivityThread").invoke(null);
			Object app = activityThreadClass.getMethod("getApplication")
					.invoke(activityThread);
			if (app != null)
				application = (Application) app;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return application;
	}

	/**
	 * Lives under the internal files directory, so it depends on getFilesDirPath succeeding.
	 */
	public static String getCacheWebDir(){
		if(cacheWebDir==null)  
		 try {
			 cacheWebDir=AppHelper.joinPath(getFilesDirPath(), "cachewebfiles");
			 File f = new File(cacheWebDir);
			 if(!f.exists()) f.mkdirs();	
		 } catch (Exception e) {
			 e.printStackTrace();
		 }	    
		return cacheWebDir;
	}
	public static String getPictureDir(){
		if(pictureDir==null)  
		 try {
			 
			 pictureDir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) .getAbsolutePath();
			 pictureDir=AppHelper.joinPath(pictureDir, "MetaPhoto"); 
			 File f = new File(pictureDir);
			 if(!f.exists()) f.mkdirs();	
		 } catch (Exception e) {
			 e.printStackTrace();
		 }	    
		return pictureDir;
	}
	public static String getDownloadDir(){
		if(downloadDir==null)  
		 try {
			 
			 downloadDir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) .getAbsolutePath();
			 // Downloads use the same MetaPhoto subfolder name as pictures, but inside the public
			 // Downloads directory.
			 downloadDir=AppHelper.joinPath(downloadDir, "MetaPhoto"); 
			 File f = new File(downloadDir);
			 if(!f.exists()) f.mkdirs();	
		 } catch (Exception e) {
			 e.printStackTrace();
		 }	    
		return downloadDir;
	}
	
	
	public static String getTempDir() {
		if (tempDir == null)
		 try {
			// SDCARD/Android/data/你的应用的包名/cache/目录，一般存放临时缓存数据

		 
		        tempDir=AppHelper.joinPath(getApplication().getExternalCacheDir().getAbsolutePath(), "uemapptemp");
		 
				File f = new File(tempDir);
				if (!f.exists())
					f.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
		}
		return tempDir;
	}

	public static String getFilesDirPath()  {
		if (filesDir == null)
			try {
				// Uses the application field directly. If it is still null, the exception is
				// caught and null is returned.
				filesDir = application.getFilesDir().getAbsolutePath();
				File f = new File(filesDir);
				if (!f.exists())
					f.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return filesDir;
	}
	
	
	  
	
	public static String getPref(String name) {
		Application app = getApplication();
		SharedPreferences sp = app.getSharedPreferences("metauem",
				Context.MODE_PRIVATE);
		// Returns an empty string for a name that was never stored.
		return sp.getString(name, "");	
	}
	public static void scanMediaFile(String fileName){
		android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Images.Media.DATA, fileName);
        values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Registers the file as a JPEG in the external image store, and requests a scan only when
        // the insert returns a Uri.
        android.net.Uri uri = AppGlobal.getApplication().getContentResolver().insert( android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if(uri!=null)AppGlobal.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

	}
	 
	public static void putPref(String name, String value) {
		Application app = getApplication();
		SharedPreferences sp = app.getSharedPreferences("metauem",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(name, value);
		// apply queues an asynchronous write, then commit writes again synchronously on the
		// calling thread.
		editor.apply();
		editor.commit();

	}


	public static void showToast(String text) {
		 
		if (TextUtils.isEmpty(text)) {
            return;
        }
	 
         // Off the main thread, the toast is posted through mainHandler, which the static block
         // binds to the main looper. Empty text shows nothing.
         if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> {
                Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
            });
        }
	}

 	static {
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
