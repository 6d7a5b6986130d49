/*
 * Gson model of an app-update response: the download URL, the normal and forced update notes, and
 * two version strings. The versions stay strings, so any comparison with the installed version is
 * left to the caller. Fields are public and have matching getters and setters.
 */
package meta.uemapp.gfga.model;

import com.google.gson.annotations.SerializedName;

public class OldUpdateBean {
    /**
     * The JSON key is "appurl", all lowercase, unlike the camelCase keys below.
     */
    @SerializedName("appurl")
    public String mAppUrl;

    @SerializedName("forceUpdateContent")
    public String mForceUpdateContent;

    @SerializedName("forceUpdateVersion")
    public String mForceUpdateVersion;

    @SerializedName("updateContent")
    public String mUpdateContent;

    @SerializedName("version")
    public String mVersion;

    /**
     * Assigns the arguments in declaration order. No no-arg constructor exists, so Gson creates
     * instances without running this one.
     */
    public OldUpdateBean(String appUrl, String forceUpdateContent, String forceUpdateVersion, String updateContent, String version) {
        this.mAppUrl = appUrl;
        this.mForceUpdateContent = forceUpdateContent;
        this.mForceUpdateVersion = forceUpdateVersion;
        this.mUpdateContent = updateContent;
        this.mVersion = version;
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    public String getForceUpdateContent() {
        return mForceUpdateContent;
    }

    public String getForceUpdateVersion() {
        return mForceUpdateVersion;
    }

    public String getUpdateContent() {
        return mUpdateContent;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setAppUrl(String appUrl) {
        this.mAppUrl = appUrl;
    }

    public void setForceUpdateContent(String forceUpdateContent) {
        this.mForceUpdateContent = forceUpdateContent;
    }

    public void setForceUpdateVersion(String forceUpdateVersion) {
        this.mForceUpdateVersion = forceUpdateVersion;
    }

    public void setUpdateContent(String updateContent) {
        this.mUpdateContent = updateContent;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }
}
