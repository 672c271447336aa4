package com.lanterix.android.service.course.course.model;

/**
 * Picture of an exercise: the full image and its thumbnail.
 */
public class ResourceUrl {
    /**
     * Two addresses of one picture; use thumbnailUrl where only a small preview is needed.
     */
    private String url;//原图
    private String thumbnailUrl;//缩略图

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
