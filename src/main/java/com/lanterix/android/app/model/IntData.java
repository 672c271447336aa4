package com.lanterix.android.app.model;

/**
 * Response whose data field is a number. Only the success flag and the error are read.
 */
public class IntData extends BaseObject {

}
