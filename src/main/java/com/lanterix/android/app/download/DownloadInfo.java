/*
 * ORMLite-mapped row of the v3_download table describing one download: its source URL or URLs,
 * target directory and file names, sizes, status and version. Several URLs or file names share one
 * column, joined by "|" in the array setters and split again by the array getters. The record ID
 * packs a download type and an object ID together, and both are recovered from it on demand after
 * a row is loaded.
 */
package com.lanterix.android.app.download;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "v3_download")
public class DownloadInfo {

	/**
	 * Decoding in getType and getObjId relies on type staying below 100; e.g. 701 decodes to type
	 * 1, objId 7.
	 */
	@DatabaseField(dataType = DataType.LONG, id = true)
	private long id; //ID号=类型+100*对象ID
	@DatabaseField(dataType = DataType.STRING)
	private String url;
	@DatabaseField(dataType = DataType.INTEGER)
	private int totalSize; //总大小
	@DatabaseField(dataType = DataType.INTEGER)
	private int downloadSize; //已经下载大小
	@DatabaseField(dataType = DataType.INTEGER)
	private int downloadStatus;	
	@DatabaseField(dataType = DataType.STRING)
	private String dir;	
	@DatabaseField(dataType = DataType.STRING)
	private String filename;
	@DatabaseField(dataType = DataType.STRING)
	private String title; //下载内容的标题
	@DatabaseField(dataType = DataType.INTEGER)
	private int version; //版本号
	
	/**
	 * These three fields have no DatabaseField annotation, so they are not stored; mult is
	 * recomputed from a "|" in url, and type and objId from id.
	 */
	private boolean mult; //分段下载  
	private int type; //额外类型
	private int objId; //额外对象ID
	
	public long getId() {
		return id;
	}

	public static long getId(int type, int objId) {
		return objId*100 + type;
	}
	
	private void setId(long id) {
		this.id = id;
	}

	public void setId(int type, int objId) {
		this.type = type; this.objId = objId;
		setId(getId(type, objId));
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.setMult(false);
		this.url = url;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String[] getUrls() {
		return url==null ? null : url.split( "\\|") ;
	}

	/**
	 * Blank or null entries are dropped, so {"a", " ", "b"} becomes "a|b" and sets mult, while an
	 * array holding only blanks leaves url as the empty string rather than null.
	 */
	public void setUrls(String[] urls) {
		this.setMult(false);
		if (urls == null) {
			this.url=null;
		} else {
			StringBuffer sb = new StringBuffer();
			for (String url : urls) {
				if(url==null || url.trim().length()==0) {
					continue;
				} else {
					if(sb.length()!=0) {
						this.setMult(true); //多个Urls则是多段
						sb.append("|");
					}
					sb.append(url);
				}
			}
			this.url = sb.toString();
		}
	}

	public String[] getFilenames() {
		return filename==null ? null : filename.split( "\\|") ;
	}

	/**
	 * Joins like setUrls but never touches mult; {null} yields the empty string, which Downloader
	 * treats as having no name.
	 */
	public void setFilenames(String[] filenames) {
		if (filenames == null) {
			this.filename=null;
		} else {
			StringBuffer sb = new StringBuffer();
			for (String filename : filenames) {
				if(filename==null || filename.trim().length()==0) {
					continue;
				} else {
					if(sb.length()!=0) {
						sb.append("|");
					}
					sb.append(filename);
				}
			}
			this.filename = sb.toString();
		}
	}

	public int getType() {
		// Zero doubles as "not yet derived", so id 4203 yields type 3 and objId 42 on first call;
		// a real type or objId of 0 is recomputed on every call.
		if (this.type==0) this.type = (int) (id%100);
		return this.type;
	}

	public int getObjId() {
		if (this.objId==0) this.objId = (int) (id/100);
		return this.objId;
	}

	public boolean isMult() {
		// True if the flag is set or if url contains "|", which covers rows loaded from the
		// database, where mult is not stored.
		return this.mult || (this.url!=null && this.url.indexOf("|")!=-1);
	}

	public void setMult(boolean mult) {
		this.mult=mult;
	}
}
