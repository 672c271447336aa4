/*
 * ORMLite row in table db_cache holding one cached response: its JSON text and the time it was
 * stored.
 */
package com.lanterix.android.app;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 接口返回结果的缓存，id见各service的缓存id
 */
@DatabaseTable(tableName = "db_cache")
public class DBCache {

	/**
	 * The caller sets id, so writing an existing id with createOrUpdate replaces that cache entry.
	 */
	@DatabaseField(dataType = DataType.LONG, id = true)
	private long id;
	/**
	 * LONG_STRING stores the JSON as a long text column.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String json; //接口返回的json
	@DatabaseField(dataType = DataType.DATE)
	private Date updatetime; //更新时间

	public void setId(long id) {
		this.id = id;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}
}
