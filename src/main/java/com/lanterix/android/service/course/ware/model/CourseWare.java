/*
 * Maps one courseware entry to the table "courseware" through ORMLite annotations, with the
 * caller-supplied id as primary key. frameInfoList has no DatabaseField, so it is held in memory
 * only and is not saved with the row. A few getters derive values instead of returning fields:
 * getPraiseAmount defaults to "0", isPraise tests the praise flag, and hasExercise and
 * hasCourseware both read type, so type 3 answers true to each.
 */
package com.lanterix.android.service.course.ware.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "courseware")
public class CourseWare {
	/**
	 * Primary key is not generated; callers must set it before saving, and equal ids address the
	 * same row.
	 */
	@DatabaseField(id = true, dataType = DataType.INTEGER)
	private int id;
	@DatabaseField(dataType = DataType.INTEGER)
	private int courseId;
	@DatabaseField(dataType = DataType.INTEGER)
	private int unit;
	@DatabaseField(dataType = DataType.STRING)
	private String title;
	@DatabaseField(dataType = DataType.INTEGER)
	private int type;
	@DatabaseField(dataType = DataType.STRING)
	private String bookcover;
	@DatabaseField(dataType = DataType.INTEGER)
	private int size;
	@DatabaseField(dataType = DataType.INTEGER)
	private int version;
	@DatabaseField(dataType = DataType.INTEGER)
	private int scoringAverage;
	@DatabaseField(dataType = DataType.INTEGER)
	private int ordno;
	@DatabaseField(dataType = DataType.INTEGER)
	private int praise;
	@DatabaseField(dataType = DataType.STRING)
	private String praiseAmount;
	/**
	 * Not annotated, so reading a row from the table leaves this null until set.
	 */
	private List<FrameInfo> frameInfoList; // 每个阅读课件的画面信息，如图片路径，音频路径，视频路径。

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBookcover() {
		return bookcover;
	}

	public void setBookcover(String bookcover) {
		this.bookcover = bookcover;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getScoringAverage() {
		return scoringAverage;
	}

	public void setScoringAverage(int scoringAverage) {
		this.scoringAverage = scoringAverage;
	}

	public int getOrdno() {
		return ordno;
	}

	public void setOrdno(int ordno) {
		this.ordno = ordno;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public String getPraiseAmount() {
		// A null or empty stored amount is shown as "0", so a fresh row reads "0" rather than
		// null.
		return TextUtils.isEmpty(praiseAmount) ? "0" : praiseAmount;
	}

	public void setPraiseAmount(String praiseAmount) {
		this.praiseAmount = praiseAmount;
	}

	public boolean isPraise() {
		// Only the value 1 counts as praised; 0, 2 or any other value gives false.
		return praise == 1;
	}

	public List<FrameInfo> getFrameInfoList() {
		return frameInfoList;
	}

	public void setFrameInfoList(List<FrameInfo> frameInfoList) {
		this.frameInfoList = frameInfoList;
	}

	public boolean hasExercise() {
		// Type 2 or 3 returns true; type 1 returns false.
		return type == 2 || type == 3;
	}

	public boolean hasCourseware() {
		// Type 1 or 3 returns true, so type 3 is true in both this and hasExercise.
		return type == 1 || type == 3;
	}
}
