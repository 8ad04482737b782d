/*
 * Holds one push-list entry with seven string fields, filled in one of two ways. Gson maps JSON
 * keys to fields through the @SerializedName names. newInstance(JSONObject) reads the same keys
 * with JsonObjectUtils.optString instead. The two paths differ on missing keys: Gson leaves an
 * absent field null, while optString gives "" for a key that is absent or JSON null.
 */
package tw.com.ct.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

import tw.com.ct.http.JsonObjectUtils;

public class PushListModel implements Serializable {

    private static final String TAG = "PushListModel";

    /**
     * These JSON key names must match the keys read in newInstance(JSONObject), or the Gson path
     * and the org.json path will fill different fields.
     */
    @SerializedName("uid")
    private String mUid;
    @SerializedName("sent_time")
    private String mSentTime;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("category")
    private String mCategory;
    @SerializedName("source")
    private String mSource;
    @SerializedName("sourceImg")
    private String mSourceImg;
    @SerializedName("url")
    private String mUrl;

    public PushListModel(String uid, String sentTime, String title, String category,
            String source, String sourceImg, String url) {
        mUid = uid;
        mSentTime = sentTime;
        mTitle = title;
        mCategory = category;
        mSource = source;
        mSourceImg = sourceImg;
        mUrl = url;
    }

    /**
     * Returns null for a null object. Otherwise every absent or null key becomes "". For example,
     * {"uid":"7","title":null} yields uid "7" and "" for title and the other five fields.
     */
    public static PushListModel newInstance(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        String uid = JsonObjectUtils.optString(obj, "uid");
        String sentTime = JsonObjectUtils.optString(obj, "sent_time");
        String title = JsonObjectUtils.optString(obj, "title");
        String category = JsonObjectUtils.optString(obj, "category");
        String source = JsonObjectUtils.optString(obj, "source");
        String sourceImg = JsonObjectUtils.optString(obj, "sourceImg");
        String url = JsonObjectUtils.optString(obj, "url");

        return new PushListModel(uid, sentTime, title, category, source, sourceImg, url);
    }

    /**
     * Passes values through unchanged, so null arguments stay null, unlike the JSONObject
     * overload.
     */
    public static PushListModel newInstance(String uid, String sentTime, String title,
            String category, String source, String sourceImg, String url) {

        return new PushListModel(uid, sentTime, title, category, source, sourceImg, url);
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    public void setSentTime(String sentTime) {
        this.mSentTime = sentTime;
    }

    public String getSentTime() {
        return mSentTime;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    public void setSourceImg(String sourceImg) {
        this.mSourceImg = sourceImg;
    }

    public String getSourceImg() {
        return mSourceImg;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
