package com.lanterix.android.service.friend.model;

import com.lanterix.android.app.model.User;

/**
 * 同学（同班或同校的用户）
 */
public class Mate extends User {

}
