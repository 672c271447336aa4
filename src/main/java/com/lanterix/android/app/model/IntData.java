package com.lanterix.android.app.model;

/**
 * Response whose data field is a number.
 */
public class IntData extends BaseObject {

	private int data;

}
