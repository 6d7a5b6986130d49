/*
 * Gson model of a push-notification message. The top-level fields carry the message ids and
 * display type, BodyInfo holds the visible text, the sound flag and the after-open action, and
 * ExtraInfo holds a URL. @SerializedName maps the snake_case JSON keys to camelCase fields. Every
 * field is public and also has a plain getter and setter, so either can be used. All values,
 * play_sound included, are kept as strings.
 */
package meta.uemapp.gfga.model;

import com.google.gson.annotations.SerializedName;

public class NotifyModel {

    @SerializedName("msg_id")
    public String msgId;

    @SerializedName("display_type")
    public String displayType;

    @SerializedName("body")
    public BodyInfo body;

    @SerializedName("extra")
    public ExtraInfo extra;

    @SerializedName("agoo_msg_id")
    public String agooMsgId;

    public String getAgooMsgId() {
        return agooMsgId;
    }

    public BodyInfo getBody() {
        return body;
    }

    public String getDisplayType() {
        return displayType;
    }

    public ExtraInfo getExtra() {
        return extra;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setAgooMsgId(String agooMsgId) {
        this.agooMsgId = agooMsgId;
    }

    public void setBody(BodyInfo body) {
        this.body = body;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public void setExtra(ExtraInfo extra) {
        this.extra = extra;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Body of the notification; after_open and play_sound stay as raw strings, so interpreting
     * them is left to the caller.
     */
    public static class BodyInfo {
        @SerializedName("ticker")
        public String ticker;

        @SerializedName("title")
        public String title;

        @SerializedName("text")
        public String text;

        @SerializedName("play_sound")
        public String playSound;

        @SerializedName("after_open")
        public String afterOpen;

        public String getAfterOpen() {
            return afterOpen;
        }

        public String getPlaySound() {
            return playSound;
        }

        public String getText() {
            return text;
        }

        public String getTicker() {
            return ticker;
        }

        public String getTitle() {
            return title;
        }

        public void setAfterOpen(String afterOpen) {
            this.afterOpen = afterOpen;
        }

        public void setPlaySound(String playSound) {
            this.playSound = playSound;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Extra payload; only the url key is mapped, and Gson drops any other keys in the JSON extra
     * object when parsing.
     */
    public static class ExtraInfo {
        @SerializedName("url")
        public String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
