/*
 * Keeps app-wide flags and small values in the SharedPreferences passed in: copy state, login, two
 * topic-refresh flags, an int acode, two string ids and a HelpStatus stored as JSON text. Getters
 * read straight from sp and fall back to false, 0 or "" when a key is absent. Setters write
 * through the one editor made in the constructor and call commit at once, so each value is written
 * synchronously before the call returns.
 */
package com.lanterix.android.app.globaldata;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanterix.android.app.model.HelpStatus;

public class BaseInfoDataHolder extends GlobalDataHolderBase {

    private static final String IS_COPY = "is_copy";

    private static final String IS_LOGIN = "is_login";

    private static final String IS_REFRESH_RECENT_TOPICS = "is_refresh_recent_topics";
    private static final String IS_REFRESH_FIND_TOPICS = "is_refresh_find_topics";

    private static final String ACODE = "acode";
    private static final String BD_USER_ID = "bd_user_id";
    private static final String BD_CHANNEL_ID = "bd_channel_id";
    private static final String HELP_STATUS = "help_status";

    private Gson g = new Gson();

    private SharedPreferences.Editor editor;

    public BaseInfoDataHolder(SharedPreferences sp) {
        super(sp);
        // One editor is kept for the holder's lifetime and reused by every setter, each of which
        // commits right after its put.
        editor = sp.edit();
    }

    /**
     * 复制状态
     *
     * @return
     */
    public boolean IsCopy() {
        return sp.getBoolean(IS_COPY, false);
    }

    public void setIsCopy(boolean isCopy) {
        editor.putBoolean(IS_COPY, isCopy);
        editor.commit();
    }

    /**
     * 是否登陆
     *
     * @return
     */
    public boolean IsLogin() {
        return sp.getBoolean(IS_LOGIN, false);
    }

    /**
     * 社交页面服务器端是否有新的话题存在
     *
     * @return
     */
    public boolean IsRefreshRecentTopics() {
        return sp.getBoolean(IS_REFRESH_RECENT_TOPICS, false);
    }

    public void setIsRefreshRecentTopics(boolean isRefreshRecentTopics) {
        editor.putBoolean(IS_REFRESH_RECENT_TOPICS, isRefreshRecentTopics);
        editor.commit();
    }

    public boolean IsRefreshFindTopics() {
        return sp.getBoolean(IS_REFRESH_FIND_TOPICS, false);
    }

    public void setIsRefreshFindTopics(boolean isRefreshFindTopics) {
        editor.putBoolean(IS_REFRESH_FIND_TOPICS, isRefreshFindTopics);
        editor.commit();
    }

    public void setIsLogin(boolean is_login) {
        editor.putBoolean(IS_LOGIN, is_login);
        editor.commit();
    }

    public int getAcode() {
        return sp.getInt(ACODE, 0);
    }

    public void setAcode(int acode) {
        editor.putInt(ACODE, acode);
        editor.commit();
    }

    public String getDbUserId(){
        return sp.getString(BD_USER_ID, "");
    }

    public void setDbUserId(String userId){
        editor.putString(BD_USER_ID, userId);
        editor.commit();
    }

    public String getDbChannelId(){
        return sp.getString(BD_CHANNEL_ID, "");
    }

    public void setDbChannelId(String ChannelId){
        editor.putString(BD_CHANNEL_ID, ChannelId);
        editor.commit();
    }

    /**
     * Never returns null: a missing key, blank text or JSON that Gson cannot parse all yield a
     * freshly constructed HelpStatus.
     */
    public HelpStatus getHelpStatus(){
        String s = sp.getString(HELP_STATUS, "");

        HelpStatus status = null;
        // The trim check treats whitespace-only text as absent, so Gson is only asked to parse
        // text that has content.
        if(s != null && s.trim().length() > 0){
            try{
                status = g.fromJson(s, HelpStatus.class);
            }catch(Exception e){}
        }
        if(status == null){
            status = new HelpStatus();
        }
        return status;
    }

    public void setHelpStatus(HelpStatus helpStatus){
        // A null argument leaves the stored status untouched rather than clearing it; if
        // serialization throws, nothing is written.
        if(helpStatus == null){
            return;
        }
        try{
            String s = g.toJson(helpStatus);
            editor.putString(HELP_STATUS, s);
            editor.commit();
        }catch(Exception e){}
    }


}
