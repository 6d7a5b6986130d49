/*
 * Holds the app's URL and page-rule settings in static fields read across the app. init fills them
 * from string resources, derives the start page and company code, then fires asynchronous requests
 * for appconfig.json and pageconfig.json under resourcePath. Their listeners replace the lists
 * when the documents arrive, so readers may see resource values first and server values later. The
 * query methods classify a URL either by its lowercased path against these lists or by comparing
 * it with the host derived from baseUrl.
 */
package meta.uemapp.gfga.appcode;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import meta.mhelper.AppHelper;
import meta.mhelper.HttpHelper;
import meta.mhelper.HttpRequestConfig;
import meta.uemapp.gfga.R;
import meta.uemapp.gfga.util.AppUtil;

public class AppConfig {

	public  static String apiBase,baseUrl,startPage,host;
	/**
	 * Empty until PageConfigListener fills them. Entries are lowercased paths and are compared
	 * exactly.
	 */
	public static List<String> nonReuseList=new ArrayList<String>();
	public static List<String> fullScreenList=new ArrayList<String>();
	public static List<String> legalDomains;
	public static boolean legalDomainCheckEnabled;
	public static List<String> legalSchemes;
	public  static String companyCode,resourcePath;
	public static List<String> noCachePages;
	public static String userAgent="";
	
	public static String getHost(){
		if(TextUtils.isEmpty(host) && !TextUtils.isEmpty(baseUrl)){
			baseUrl= AppHelper.trimEnd(baseUrl, "/"); 
			int start=baseUrl.indexOf("//")>=0?baseUrl.indexOf("//")+2:0;
			int end=baseUrl.indexOf("/",start);
			if (end > 0) {
				host=baseUrl.substring(0, end);
			} else{
				host=baseUrl;
			}
		}	
		return host;
	}
	
	/**
	 * Every value comes from the Application's resources, so it must be reachable. A failure is
	 * printed and stops the sequence, leaving the later fields unset.
	 */
	public  static void init() {
		try{
			Application app =AppGlobal.getApplication();
 			Uri api= Uri.parse(app.getResources().getString(R.string.api_base));
			apiBase=AppUtil.toShopUrl(api.getPath());
			api= Uri.parse(app.getResources().getString(R.string.base_url));
			baseUrl=AppUtil.toShopUrl(api.getPath());
			api= Uri.parse(app.getResources().getString(R.string.start_page));
			startPage=AppUtil.toAppUrl(api.getPath());
			api= Uri.parse(app.getResources().getString(R.string.resource_path));
			resourcePath=AppUtil.toAppUrl(api.getPath());
  			// Relative start pages are joined to the host of baseUrl.
  			if(startPage!=null && startPage.contains("://")==false) startPage=getHost() + "/" + AppHelper.trimStart(startPage, "/");
  			AppConfig.companyCode=app.getResources().getString(R.string.company_code);
 			if(AppConfig.companyCode==null || AppConfig.companyCode.isEmpty()){
 				// Falls back to the "c" query parameter of apiBase when the resource is empty.
 				AppConfig.companyCode=AppHelper.getQueryParameter(apiBase, "c");
  			}
  			// Built from the WebView default user agent plus " uem/app_" and the company code, so
  			// the code must be resolved first.
  			AppConfig.userAgent= WebSettings.getDefaultUserAgent(app) + " uem/app_"+ AppConfig.companyCode;
 			noCachePages=new ArrayList<String>();
			String[] noCachePagesArr= app.getResources().getStringArray(R.array.nocache_page);
			if(noCachePagesArr!=null){
				for(String n:noCachePagesArr){
					// Entries are lowercased here and in the server listeners, so any lookup must
					// lowercase its input too.
					noCachePages.add(n.toLowerCase());
				}
 			}
			// On when the resource holds true, on or 1; the server response in AppConfigListener
			// can change it later.
			AppConfig.legalDomainCheckEnabled=false;
			String checkSetting=app.getResources().getString(R.string.legalDomainCheckEnabled);
			if(checkSetting!=null && (checkSetting.toLowerCase().equals("true") || checkSetting.toLowerCase().equals("on") || checkSetting.toLowerCase().equals("1"))){
				legalDomainCheckEnabled=true;
			}
			AppConfig.legalDomains=new ArrayList<String>();
 			String[] legalDomainsArr= app.getResources().getStringArray(R.array.legal_domain);
			if(legalDomainsArr!=null){
				for(String n:legalDomainsArr){
					legalDomains.add(n.toLowerCase());
				}
 			}
			AppConfig.legalSchemes=new ArrayList<String>();
 			String[] legalSchemesArr= app.getResources().getStringArray(R.array.legal_scheme);
			if(legalSchemesArr!=null){
				for(String n:legalSchemesArr){
					legalSchemes.add(n.toLowerCase());
				}
 			}
			// Server config documents under resourcePath replace the lists above when they answer.
			String configBase = AppHelper.trimEnd(resourcePath, "/");
			HttpHelper.requestAsync(configBase + "/appconfig.json", null, String.class, new HttpRequestConfig(), new AppConfigListener());
			HttpHelper.requestAsync(configBase + "/pageconfig.json", null, String.class, new HttpRequestConfig(), new PageConfigListener());
		 	
 		}catch(Exception ee){
 			ee.printStackTrace();
 		}
     }

	public static boolean isFullScreenPage(String url){
		try{
			if(fullScreenList==null || fullScreenList.size()==0) return false; 
			String path=Uri.parse(url).getPath().toLowerCase();
			return fullScreenList.contains(path);
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return false;
 	}
 	/**
 	 * Both the url and the host are cut at the position indexOfNth returns and lowercased before
 	 * matching. Any url containing authlogin.aspx counts as home, and so does the bare host with
 	 * or without a slash. Because "/home" is tested as a prefix, every path starting with /home
 	 * matches.
 	 */
 	public static boolean isHomePage(String url){
 		int start=AppHelper.indexOfNth(url, "://", 3, 1);
 		url=url.substring(start).toLowerCase();
		String host=AppConfig.getHost().substring(AppHelper.indexOfNth(AppConfig.getHost(), "://", 3, 1)).toLowerCase();
 		return url.contains("AuthLogin.aspx".toLowerCase()) || url.equals(host) ||url.equals(host + "/")||	url.startsWith(host + "/default.aspx")		|| url.startsWith(host + "/default.html")		||
				url.startsWith(host + "/home") ||	url.startsWith(host + "/home.html") ||	url.startsWith(host + "/index.html") ||
				url.startsWith(host + "/home/home_v2.html")  ||	url.startsWith(host + "/home/home.aspx")||	url.startsWith(host + "/home/home_v2_lgh.html")|| url.startsWith(host + "/home/home_v3");
	}
 	/**
 	 * Uses the same path-only, exact match as isFullScreenPage, but against nonReuseList.
 	 */
 	public  static boolean isNonReusePage(String url){
		try{
			if(nonReuseList==null || nonReuseList.size()==0) return false; 
 			String path=Uri.parse(url).getPath().toLowerCase();
 			return nonReuseList.contains(path);
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return false;
  	}
 

	public static class AppConfigListener implements HttpHelper.OnProgressListener {
		public AppConfigListener() {
		}

		@Override
		public void onSuccess(Object data, HttpRequestConfig requestConfig) {
			String str = (String) data;

			try {
				Gson gson = new Gson();
				JsonObject dt = gson.fromJson(str, JsonObject.class);
				// Each key present in the document replaces its whole list, and keys that are
				// absent keep their values from init. Duplicates are dropped while copying.
				if (dt.has("noCachePages")) {
					AppConfig.noCachePages = new ArrayList();
					JsonArray js = dt.get("noCachePages").getAsJsonArray();
					int i = 0;

					for (int l = js.size(); i < l; ++i) {
						String s = js.get(i).getAsString().toLowerCase();
						if (!AppConfig.noCachePages.contains(s)) {
							AppConfig.noCachePages.add(s);
						}
					}
				}

				// The flag becomes true for true, on or 1 in any letter case, and false for any
				// other string.
				if (dt.has("enableCheckLegalDomain")) {
					AppConfig.legalDomainCheckEnabled = true;
					String flag = dt.get("enableCheckLegalDomain").getAsString();
					if (flag != null && !(flag.toLowerCase().equals("true") || flag.toLowerCase().equals("on")
							|| flag.toLowerCase().equals("1"))) {
						AppConfig.legalDomainCheckEnabled = false;
					}
				}

				if (dt.has("legalDomain")) {
					AppConfig.legalDomains = new ArrayList();
					// These two domains always come first whenever the server sends a legalDomain
					// list.
					AppConfig.legalDomains.add("mall.example");
					AppConfig.legalDomains.add("mall2.example");
					JsonArray js = dt.get("legalDomain").getAsJsonArray();
					int i = 0;

					for (int l = js.size(); i < l; ++i) {
						String s = js.get(i).getAsString().toLowerCase();
						if (!AppConfig.legalDomains.contains(s)) {
							AppConfig.legalDomains.add(s);
						}
					}
				}

				if (dt.has("legalScheme")) {
					AppConfig.legalSchemes = new ArrayList();
					JsonArray js = dt.get("legalScheme").getAsJsonArray();
					int i = 0;

					for (int l = js.size(); i < l; ++i) {
						String s = js.get(i).getAsString().toLowerCase();
						if (!AppConfig.legalSchemes.contains(s)) {
							AppConfig.legalSchemes.add(s);
						}
					}
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	public static class PageConfigListener implements HttpHelper.OnProgressListener {
		public PageConfigListener() {
		}

		@Override
		public void onSuccess(Object data, HttpRequestConfig requestConfig) {
			String str = (String) data;
			try {
				Gson gson = new Gson();
				JsonObject dt = gson.fromJson(str, JsonObject.class);
				String prop = "nonReuseList";
				// A key prefixed with the company code wins over the plain one. With code "abc",
				// "abcnonReuseList" is used if present, otherwise "nonReuseList".
				if (dt.has(AppConfig.companyCode + prop)) {
					prop = (AppConfig.companyCode + prop);
				}

				if (dt.has(prop)) {
					AppConfig.nonReuseList = new ArrayList<String>();
					JsonArray js = dt.get(prop).getAsJsonArray();
					int i = 0;

					for (int l = js.size(); i < l; ++i) {
						String s = js.get(i).getAsString().toLowerCase();
						if (!AppConfig.nonReuseList.contains(s)) {
							AppConfig.nonReuseList.add(s);
						}
					}
				}

				prop = "fullScreenList";
				if (dt.has(AppConfig.companyCode + prop)) {
					prop = (AppConfig.companyCode + prop);
				}

				if (dt.has(prop)) {
					AppConfig.fullScreenList = new ArrayList<String>();
					JsonArray js = dt.get(prop).getAsJsonArray();
					int i = 0;

					for (int l = js.size(); i < l; ++i) {
						String s = js.get(i).getAsString().toLowerCase();
						if (!AppConfig.fullScreenList.contains(s)) {
							AppConfig.fullScreenList.add(s);
						}
					}
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}
}
