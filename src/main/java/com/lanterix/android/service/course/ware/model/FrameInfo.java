/*
 * Describes one frame of a courseware as remote URLs plus a resource type, size and serial number.
 * FrameLocal.Builder reads resourceType to decide which of the URLs become local file paths.
 */
package com.lanterix.android.service.course.ware.model;

public class FrameInfo {
	/**
	 * FrameLocal compares ZIP and IMG with resourceType by exact equality, but AUDIO and VIDEO
	 * only by containment.
	 */
	public interface ResourceType {
		public static final String AUDIO = "MP3";
		public static final String IMG = "JPG";
		public static final String VIDEO = "MP4";
		public static final String ZIP = "ZIP";
	}

	private String resourceUrl;
	private String audioUrl;
	private String thumbimgUrl;
	/**
	 * Selects which URLs FrameLocal turns into paths; null makes FrameLocal leave every path null.
	 */
	private String resourceType;
	private String videoImgUrl;
	private int size;
	private int serialNumber;

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getThumbimgUrl() {
		return thumbimgUrl;
	}

	public void setThumbimgUrl(String thumbimgUrl) {
		this.thumbimgUrl = thumbimgUrl;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getVideoImgUrl() {
		return videoImgUrl;
	}

	public void setVideoImgUrl(String videoImgUrl) {
		this.videoImgUrl = videoImgUrl;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

}
