package meta.uemapp.gfga.appcode;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import meta.mhelper.HttpHelper;
import meta.mhelper.HttpRequestConfig;

public class AppConfig$2 implements HttpHelper.OnProgressListener {
	public AppConfig$2() {
	}

	@Override
	public void onSuccess(Object data, HttpRequestConfig requestConfig) {
		String str = (String) data;
		try {
			Gson gson = new Gson();
			JsonObject dt = gson.fromJson(str, JsonObject.class);
			// A company-specific key wins, e.g. companyCode "abc" uses "abcnonReuseList" when
			// present, else "nonReuseList".
			String prop = "nonReuseList";
			if (dt.has(AppConfig.companyCode + prop)) {
				prop = (AppConfig.companyCode + prop);
			}

			if (dt.has(prop)) {
				// Replaced only when the key exists; entries lower-cased and deduplicated.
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

			// Same company-specific lookup as above, for fullScreenList.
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
