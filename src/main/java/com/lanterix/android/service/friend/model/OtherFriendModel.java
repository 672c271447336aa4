package com.lanterix.android.service.friend.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local row of another user's friend list, with the same columns as the friend table so both are
 * read by the same Cursor code.
 */
@DatabaseTable(tableName = "other_friend")
public class OtherFriendModel {
	@DatabaseField(columnName = "_id", id = true, dataType = DataType.INTEGER)
	private int id;
	@DatabaseField(columnName = "name", dataType = DataType.STRING)
	private String name;//姓名
	@DatabaseField(columnName = "icon", dataType = DataType.STRING)
	private String url;//头像
	@DatabaseField(columnName = "sex", dataType = DataType.INTEGER)
	private int gender;//性别（2为女）
	@DatabaseField(columnName = "user_type", dataType = DataType.STRING)
	private String type;//用户类型（T教师，S学生）
	@DatabaseField(columnName = "sort_key", dataType = DataType.STRING)
	private String sortKey;//排序用的拼音
	@DatabaseField(columnName = "pin_yin", dataType = DataType.STRING)
	private String pinYin;//姓名拼音

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getPinYin() {
		return pinYin;
	}

}
