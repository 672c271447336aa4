package com.lanterix.android.service.friend.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Local row of another user's friend list: the friend table's columns in a table of its own, so
 * both are read by the same Cursor code.
 */
@DatabaseTable(tableName = "other_friend")
public class OtherFriendModel extends FriendModel {
}
