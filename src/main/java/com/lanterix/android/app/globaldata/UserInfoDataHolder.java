/*
 * Persists the signed-in user's profile in the given SharedPreferences: id, phone, name, icon url,
 * gender, birthday, intro, type string, token, privacy ints, area fields, color setting, landing
 * name, unsent content, and a short recent-friends list kept as JSON. Getters read single keys
 * with 0 or "" defaults, or rebuild a fresh Privacy, UserArea or User object from several keys.
 * Setters put values through one static editor and commit at once. addRecent reads the JSON list,
 * updates it and writes it back through setRecentFriend.
 */
package com.lanterix.android.app.globaldata;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanterix.android.app.UserRole;
import com.lanterix.android.app.model.User;
import com.lanterix.android.app.model.UserArea;
import com.lanterix.android.service.friend.model.FriendModel;
import com.lanterix.android.service.personal.model.Privacy;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserInfoDataHolder extends GlobalDataHolderBase {

    private String USER_ID = "user_id";
    private String USER_PHONE = "user_phone";
    private String USER_NAME = "user_name";
    private String USER_ICON = "user_icon";
    private String USER_SEX = "user_sex";
    private String USER_BIRTHDAY = "user_birthday";
    private String USER_INTRO = "user_intro";
    private String USER_USERTYPE = "user_usertype";
    private String USER_TOKEN = "user_token";
    private String USER_PROVINCE_ID = "user_province_id";
    private String USER_PROVINCE_NAME = "user_province_name";
    private String USER_CITY_ID = "user_city_id";
    private String USER_CITY_NAME = "user_city_name";
    private String USER_CITY_CODE = "user_city_code";
    private String USER_CAN_BE_INVITE = "user_can_be_invite";
    private String USER_CAN_DISPLAY_TIMELINE = "user_can_display_timeline";
    private String USER_CAN_DISPLAY_PROFILE = "user_can_display_profile";
    private String USER_DISPLAY_MENU = "user_display_home";
    private String USER_LANDING_NAME = "user_landing_name";
    private String USER_COLOR_SETTINGS = "user_color_settings";
    private String USER_RECENT_FRIEND = "user_recent_friend";
    private String USER_UNPOST_CONTENT = "user_unpost_content";

    /**
     * Static, so each new holder's constructor replaces it, and all instances then write through
     * the editor of the most recently constructed holder.
     */
    private static SharedPreferences.Editor editor;

    public UserInfoDataHolder(SharedPreferences sp) {
        super(sp);
        editor = sp.edit();
    }

    public int getId() {
        return sp.getInt(USER_ID, 0);
    }

    public void setId(int user_id) {
        editor.putInt(USER_ID, user_id);
        editor.commit();
    }

    public String getPhone() {
        return sp.getString(USER_PHONE, "");
    }

    public void setPhone(String user_phone) {
        editor.putString(USER_PHONE, user_phone);
        editor.commit();
    }

    public String getName() {
        return sp.getString(USER_NAME, "");
    }

    public void setName(String user_name) {
        editor.putString(USER_NAME, user_name);
        editor.commit();
    }

    public String getUrl() {
        return sp.getString(USER_ICON, "");
    }

    public void setUrl(String user_url) {
        editor.putString(USER_ICON, user_url);
        editor.commit();
    }

    public int getGender() {
        return sp.getInt(USER_SEX, 0);
    }

    public void setGender(int user_gender) {
        editor.putInt(USER_SEX, user_gender);
        editor.commit();
    }

    public String getBirthdate() {
        return sp.getString(USER_BIRTHDAY, "");
    }

    public void setBirthdate(String user_birthday) {
        editor.putString(USER_BIRTHDAY, user_birthday);
        editor.commit();
    }

    public String getIntro() {
        return sp.getString(USER_INTRO, "");
    }

    public void setIntro(String user_intro) {
        editor.putString(USER_INTRO, user_intro);
        editor.commit();
    }

    public String getType() {
        return sp.getString(USER_USERTYPE, "");
    }

    /**
     * When UserRole.transformType yields null for the input, "S" is stored in its place; otherwise
     * the input string itself is stored unchanged.
     */
    public void setType(String type) {
        UserRole role = UserRole.transformType(type);
        if (role == null) {
            type = "S";
        }
        editor.putString(USER_USERTYPE, type).commit();
    }

    public UserRole getRole() {
        return UserRole.STUDENT;
    }

    /**
     * Writes role.toString() under the same key as setType, so getType and getUser later read
     * whatever this stored; a null role becomes STUDENT first.
     */
    public void setRole(UserRole role) {
        if (role == null) {
            role = UserRole.STUDENT;
        }
        editor.putString(USER_USERTYPE, role.toString());
        editor.commit();
    }

    public String getToken() {
        return sp.getString(USER_TOKEN, "");
    }

    public void setToken(String user_token) {
        editor.putString(USER_TOKEN, user_token);
        editor.commit();
    }

    /**
     * The id comes from the user id key, not from a privacy key; the four flags default to 0 when
     * absent.
     */
    public Privacy getPrivacy() {
        Privacy privacy = new Privacy();
        privacy.setId(sp.getInt(USER_ID, 0));
        privacy.setCanDisplayTimeLine(sp.getInt(USER_CAN_DISPLAY_TIMELINE,
                0));
        privacy.setCanDisplayProfile(sp.getInt(
                USER_CAN_DISPLAY_PROFILE, 0));
        privacy.setCanBeInvite(sp.getInt(USER_CAN_BE_INVITE, 0));
        privacy.setDisplayMenu(sp.getInt(USER_DISPLAY_MENU, 0));
        return privacy;
    }

    /**
     * Only the four flag ints are written; the privacy id is not stored here and is always taken
     * from setId's value on read. A null argument throws at the first getter call.
     */
    public void setPrivacy(Privacy user_privacy) {
        editor.putInt(USER_CAN_DISPLAY_TIMELINE, user_privacy.getCanDisplayTimeLine());
        editor.putInt(USER_CAN_DISPLAY_PROFILE, user_privacy.getCanDisplayProfile());
        editor.putInt(USER_CAN_BE_INVITE, user_privacy.getCanBeInvite());
        editor.putInt(USER_DISPLAY_MENU, user_privacy.getDisplayMenu());
        editor.commit();
    }

    /**
     * Each call builds a new UserArea from five separate keys, with 0 or "" for any that were
     * never set.
     */
    public UserArea getUserArea() {
        UserArea userArea = new UserArea();
        userArea.setProvinceId(sp.getInt(USER_PROVINCE_ID, 0));
        userArea.setProvinceName(sp.getString(USER_PROVINCE_NAME, ""));
        userArea.setCityId(sp.getInt(USER_CITY_ID, 0));
        userArea.setCityName(sp.getString(USER_CITY_NAME, ""));
        userArea.setCityCode(sp.getString(USER_CITY_CODE, ""));

        return userArea;
    }

    public void setUserArea(UserArea userArea) {
        editor.putInt(USER_PROVINCE_ID, userArea.getProvinceId());
        editor.putString(USER_PROVINCE_NAME, userArea.getProvinceName());
        editor.putInt(USER_CITY_ID, userArea.getCityId());
        editor.putString(USER_CITY_NAME, userArea.getCityName());
        editor.putString(USER_CITY_CODE, userArea.getCityCode());
        editor.commit();
    }

    public String getUserLandingName() {
        return sp.getString(USER_LANDING_NAME, "");
    }

    public void setUserLandingName(String user_landing_name) {
        editor.putString(USER_LANDING_NAME, user_landing_name);
        editor.commit();
    }

    public int getColorSettings(){
        return sp.getInt(USER_COLOR_SETTINGS, 0);
    }

    public void setColorSettings(int user_color_settings){
        editor.putInt(USER_COLOR_SETTINGS, user_color_settings);
        editor.commit();
    }

    /**
     * Returns null both when nothing was ever stored and when the stored JSON fails to parse, so
     * callers must check for null before using the list.
     */
    public List<FriendModel> getRecentFriend(){
        List<FriendModel> friendModels = null;
        try {
            String friendString = sp.getString(USER_RECENT_FRIEND, null);
            if (friendString == null) {
                friendModels = null;
            } else {
                Gson g = new Gson();
                // The TypeToken carries the generic List<FriendModel> type to Gson, so the
                // elements are built as FriendModel objects instead of generic maps.
                Type tf = new TypeToken<List<FriendModel>>() {
                }.getType();
                friendModels = g.fromJson(friendString, tf);
            }
        } catch (Exception e) {
            e.printStackTrace();
            friendModels = null;
        }

        return friendModels;
    }

    public void setRecentFriend(List<FriendModel> friends){
        Gson g = new Gson();
        // Gson turns a null list into the text "null", which getRecentFriend parses back to null.
        String friendString = g.toJson(friends);

        editor.putString(USER_RECENT_FRIEND, friendString);
        editor.commit();
    }

    public String getUserUnpostContent(){
        return sp.getString(USER_UNPOST_CONTENT, "");
    }

    public void setUserUnpostContent(String user_unpost_content) {
        editor.putString(USER_UNPOST_CONTENT, user_unpost_content);
        editor.commit();
    }

    /**
     * Keeps a most-recent-first list: a friend whose id is already present is left where it is and
     * nothing is written. For a stored [A,B,C], adding D drops C in the loop and saves [D,A,B], so
     * the list holds at most three entries after the insert.
     */
    public void addRecent(FriendModel fm) {
        if (fm == null) {
            return;
        }
        try{
            List<FriendModel> friends = getRecentFriend();
            if (friends != null) {
                for (FriendModel user : friends) {
                    if (user.getId() == fm.getId()) {
                        return;
                    }
                }
                // keep at most two old entries before inserting the new one
                while (friends.size() > 2) {
                    friends.remove(2);
                }
            }
            else{
                friends = new ArrayList<FriendModel>();
            }
            // Inserting at index 0 puts the newest friend first; the whole list is then serialized
            // and committed again.
            friends.add(0, fm);
            setRecentFriend(friends);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the User from stored fields; the role comes from UserRole.transformType on the stored
     * type string, not from getRole.
     */
    public User getUser(){
        return new User(getId(), getName(), getUrl(), UserRole.transformType(getType()), getGender());
    }

}
