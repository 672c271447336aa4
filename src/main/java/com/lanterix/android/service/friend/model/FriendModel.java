package com.lanterix.android.service.friend.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local friend row. The column names are fixed because the friend list is read by raw queries
 * through a Cursor; sort_key holds the pinyin so the list sorts by spelling.
 */
@DatabaseTable(tableName = "friend")
public class FriendModel {
	/**
	 * Android's CursorAdapter requires a row id column named _id, which is why the key is stored
	 * under that name.
	 */
	@DatabaseField(columnName = "_id", id = true, dataType = DataType.INTEGER)
	private int id;
	@DatabaseField(columnName = "name", dataType = DataType.STRING)
	private String name;//姓名
	/**
	 * The column is icon although the field is url; raw queries must use the column name.
	 */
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

	public int getId() {
		return id;
	}

	/**
	 * The setters let a row be built locally before it is saved.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getPinYin() {
		return pinYin;
	}

}
