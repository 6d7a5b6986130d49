package meta.uemapp.gfga.appcode;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import meta.mhelper.HttpHelper;
import meta.mhelper.HttpRequestConfig;

/**
 * Applies server config; each key present replaces its list wholesale, absent keys leave current
 * values.
 */
public class AppConfig$1 implements HttpHelper.OnProgressListener {
	public AppConfig$1() {
	}

	@Override
	public void onSuccess(Object data, HttpRequestConfig requestConfig) {
		String str = (String) data;

		try {
			Gson gson = new Gson();
			JsonObject dt = gson.fromJson(str, JsonObject.class);
			// Entries are lower-cased and duplicates dropped.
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

			// The key's presence turns the check on unless its value is not true, on or 1,
			// compared case-insensitively.
			if (dt.has("enableCheckLegalDomain")) {
				AppConfig.legalDomainCheckEnabled = true;
				String flag = dt.get("enableCheckLegalDomain").getAsString();
				if (flag != null && !(flag.toLowerCase().equals("true") || flag.toLowerCase().equals("on")
						|| flag.toLowerCase().equals("1"))) {
					AppConfig.legalDomainCheckEnabled = false;
				}
			}

			if (dt.has("legalDomain")) {
				// The two fixed domains always come first, followed by the server's entries.
				AppConfig.legalDomains = new ArrayList();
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

			// A malformed entry throws after the list was replaced, leaving it partly filled.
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
