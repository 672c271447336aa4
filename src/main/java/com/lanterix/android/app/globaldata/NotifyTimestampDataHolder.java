/*
 * Stores per-area sync markers in the given SharedPreferences: a long timestamp for each of ten
 * areas, plus int "mack" values for six of them and one for version. Every getter returns 0 when
 * its key is absent. Every setter chains its put into an immediate commit on the shared editor.
 * getNofityTimestampString reads nine of the timestamps back and joins them into one
 * comma-separated string in a fixed order.
 */
package com.lanterix.android.app.globaldata;

import android.content.SharedPreferences;

public class NotifyTimestampDataHolder extends GlobalDataHolderBase {

    /**
     * Keys that begin with "timestamp_" hold longs read by the getTimeOf methods; the course
     * recommend and category timestamps have no matching mack key.
     */
    private static final String TIME_COURSE_RECOMMEND = "timestamp_course_recommend";
    private static final String TIME_COURSE_CATEGORY = "timestamp_course_category";
    private static final String TIME_FRIEND_LIST = "timestamp_friend_list";
    private static final String TIME_COURSE = "timestamp_course";
    /**
     * Keys that begin with "mack_" hold ints, read with getInt, so they must not be reused for the
     * long timestamps.
     */
    private static final String MACK_COURSE = "mack_course";
    private static final String TIME_TOPIC = "timestamp_topic";
    private static final String MACK_TOPIC = "mack_topic";
    private static final String TIME_MSG_NOTICE = "timestamp_msg_notice";
    private static final String MACK_MSG_NOTICE = "mack_msg_notice";
    private static final String TIME_MSG_TOPIC = "timestamp_msg_topic";
    private static final String MACK_MSG_TOPIC = "mack_msg_topic";
    private static final String TIME_MSG_SCHDULE = "timestamp_msg_schdule";
    private static final String MACK_SCHDULE = "mack_schdule";
    private static final String TIME_MSG_CHAT = "timestamp_msg_chat";
    private static final String MACK_MSG_CHAT = "mack_msg_chat";
    /**
     * The version value stands alone, with no timestamp key beside it.
     */
    private static final String MACK_VERSION = "mack_version";
    private static final String TIME_MSG_FRIEND = "timestamp_msg_friend";
    private static final String MACK_MSG_FRIEND = "mack_msg_friend";

    /**
     * Editor created once in the constructor and shared by all setters; putInt and putLong return
     * it, which lets each setter chain commit.
     */
    private SharedPreferences.Editor editor;

    public NotifyTimestampDataHolder(SharedPreferences sp) {
        super(sp);
        editor = sp.edit();
    }

    /**
     * A result of 0 cannot be told apart from a stored 0, because 0 is also the default for an
     * absent key.
     */
    public long getTimeOfCourseRecommend() {
        return sp.getLong(TIME_COURSE_RECOMMEND, 0);
    }

    public void setTimeOfCourseRecommend(long timeOfCourseRecommend) {
        editor.putLong(TIME_COURSE_RECOMMEND, timeOfCourseRecommend)
                .commit();
    }

    public long getTimeOfCourseCategory() {
        return sp.getLong(TIME_COURSE_CATEGORY, 0);
    }

    public void setTimeOfCourseCategory(long timeOfCourseCategory) {
        editor.putLong(TIME_COURSE_CATEGORY, timeOfCourseCategory)
                .commit();
    }

    public long getTimeOfFriendList() {
        return sp.getLong(TIME_FRIEND_LIST, 0);
    }

    public void setTimeOfFriendList(long timeOfFriendList) {
        editor.putLong(TIME_FRIEND_LIST, timeOfFriendList)
                .commit();
    }

    public long getTimeOfCourse() {
        return sp.getLong(TIME_COURSE, 0);
    }

    public void setTimeOfCourse(long timeOfCourse) {
        editor.putLong(TIME_COURSE, timeOfCourse)
                .commit();
    }

    public int getMackOfCourse() {
        return sp.getInt(MACK_COURSE, 0);
    }

    public void setMackOfCourse(int mackOfCourse) {
        editor.putInt(MACK_COURSE, mackOfCourse)
                .commit();
    }

    public long getTimeOfTopic() {
        return sp.getLong(TIME_TOPIC, 0);
    }

    public void setTimeOfTopic(long timeOfTopic) {
        editor.putLong(TIME_TOPIC, timeOfTopic)
                .commit();
    }

    public int getMackOfTopic() {
        return sp.getInt(MACK_TOPIC, 0);
    }

    public void setMackOfTopic(int mackOfTopic) {
        editor.putInt(MACK_TOPIC, mackOfTopic)
                .commit();
    }

    public long getTimeOfMsgNotice() {
        return sp.getLong(TIME_MSG_NOTICE, 0);
    }

    public void setTimeOfMsgNotice(long timeOfMsgNotice) {
        editor.putLong(TIME_MSG_NOTICE, timeOfMsgNotice)
                .commit();
    }

    public int getMackOfMsgNotice() {
        return sp.getInt(MACK_MSG_NOTICE, 0);
    }

    public void setMackOfMsgNotice(int mackOfMsgNotice) {
        editor.putInt(MACK_MSG_NOTICE, mackOfMsgNotice)
                .commit();
    }

    public long getTimeOfMsgTopic() {
        return sp.getLong(TIME_MSG_TOPIC, 0);
    }

    public void setTimeOfMsgTopic(long timeOfMsgTopic) {
        editor.putLong(TIME_MSG_TOPIC, timeOfMsgTopic)
                .commit();
    }

    public int getMackOfMsgTopic() {
        return sp.getInt(MACK_MSG_TOPIC, 0);
    }

    public void setMackOfMsgTopic(int mackOfMsgTopic) {
        editor.putInt(MACK_MSG_TOPIC, mackOfMsgTopic)
                .commit();
    }

    public long getTimeOfMsgChat() {
        return sp.getLong(TIME_MSG_CHAT, 0);
    }

    public void setTimeOfMsgChat(long timeOfMsgChat) {
        editor.putLong(TIME_MSG_CHAT, timeOfMsgChat)
                .commit();
    }

    public int getMackOfMsgChat() {
        return sp.getInt(MACK_MSG_CHAT, 0);
    }

    public void setMackOfMsgChat(int mackOfMsgChat) {
        editor.putInt(MACK_MSG_CHAT, mackOfMsgChat)
                .commit();
    }

    public long getTimeOfMsgFriend() {
        return sp.getLong(TIME_MSG_FRIEND, 0);
    }

    public void setTimeOfMsgFriend(long timeOfMsgFriend) {
        editor.putLong(TIME_MSG_FRIEND, timeOfMsgFriend)
                .commit();
    }

    public int getMackOfMsgFriend() {
        return sp.getInt(MACK_MSG_FRIEND, 0);
    }

    public void setMackOfMsgFriend(int mackOfMsgFriend) {
        editor.putInt(MACK_MSG_FRIEND, mackOfMsgFriend)
                .commit();
    }

    /**
     * The schedule timestamp is stored and read like the others, but it is not one of the nine
     * values that getNofityTimestampString joins.
     */
    public long getTimeOfMsgSchdule() {
        return sp.getLong(TIME_MSG_SCHDULE, 0);
    }

    public void setTimeOfMsgSchdule(long timeOfMsgSchdule) {
        editor.putLong(TIME_MSG_SCHDULE, timeOfMsgSchdule)
                .commit();
    }

    public int getMackOfSchdule() {
        return sp.getInt(MACK_SCHDULE, 0);
    }

    public void setMackOfSchdule(int mackOfSchdule) {
        editor.putInt(MACK_SCHDULE, mackOfSchdule).commit();
    }

    public int getMackOfVersion() {
        return sp.getInt(MACK_VERSION, 0);
    }

    public void setMackOfVersion(int mackOfVersion) {
        editor.putInt(MACK_VERSION, mackOfVersion).commit();
    }

    /**
     * The order is fixed: course recommend, course category, friend list, course, topic, msg
     * notice, msg topic, msg chat, msg friend. With only course recommend set to 100, the result
     * is "100,0,0,0,0,0,0,0,0": nine fields and eight commas, no trailing comma, and no mack
     * values.
     */
    public String getNofityTimestampString(){
        // StringBuffer is synchronized, but each append here happens on a local buffer, so only
        // the values read from sp matter.
        StringBuffer sb = new StringBuffer();
        sb.append(getTimeOfCourseRecommend());
        sb.append(",");
        sb.append(getTimeOfCourseCategory());
        sb.append(",");
        sb.append(getTimeOfFriendList());
        sb.append(",");
        sb.append(getTimeOfCourse());
        sb.append(",");
        sb.append(getTimeOfTopic());
        sb.append(",");
        sb.append(getTimeOfMsgNotice());
        sb.append(",");
        sb.append(getTimeOfMsgTopic());
        sb.append(",");
        sb.append(getTimeOfMsgChat());
        sb.append(",");
        // The last value is appended with no comma after it, so a reader can split on "," and
        // expect exactly nine parts.
        sb.append(getTimeOfMsgFriend());

        return sb.toString();
    }

}
