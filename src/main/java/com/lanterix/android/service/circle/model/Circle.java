package com.lanterix.android.service.circle.model;

/**
 * 圈子实体（列表项，未读取任何字段）
 */
public class Circle {

}
