/*
 * Province and city of a user, with their ids, their names and a city code; every field can be
 * read and set.
 */
package com.lanterix.android.app.model;

/**
 * 地区实体
 */
public class UserArea {
	private int provinceId;//省份ID
	private String provinceName;//省份
	private int cityId;//城市ID
	private String cityName;//城市
	/**
	 * The city code is a separate value from cityId and is held as text.
	 */
	private String cityCode;//城市编号

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

}
