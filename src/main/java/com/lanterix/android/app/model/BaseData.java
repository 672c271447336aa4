package com.lanterix.android.app.model;

/**
 * Response with an untyped data field: objects come back as LinkedTreeMap, arrays as List and
 * numbers as Double.
 */
public class BaseData extends BaseObject {

	/**
	 * Its type follows the JSON shape. Cast only after an instanceof check.
	 */
	private Object data;

	public Object getData() {
		return data;
	}

}
