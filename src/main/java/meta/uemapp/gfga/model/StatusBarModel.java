package meta.uemapp.gfga.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, Gson-mapped status-bar settings: a color string, an optional full-screen flag and
 * whether dark text is used.
 */
public class StatusBarModel implements Serializable {
    /**
     * Fixed so that serialized instances still read back after compatible class changes.
     */
    public static final long serialVersionUID = -2325806981688334225L;
    @SerializedName("color")
    public String color; // 状态栏颜色
    @SerializedName("fullScreen")
    public Boolean fullScreen; // 是否全屏
    @SerializedName("isDarkFont")
    public boolean isDarkFont = true; // 是否是浅色背景

    public String getColor() {
        return color;
    }

    public Boolean getFullScreen() {
        return fullScreen;
    }

    public boolean isDarkFont() {
        return isDarkFont;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDarkFont(boolean darkFont) {
        isDarkFont = darkFont;
    }

    public void setFullScreen(Boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
