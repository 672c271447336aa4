package com.lanterix.android.service.friend.model;

/**
 * Users that can be @-mentioned in a course (friends and course teachers). No field of it is read
 * yet.
 */
public class FriendAtList {

}
