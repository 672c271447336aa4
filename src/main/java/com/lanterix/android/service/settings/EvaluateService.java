/*
 * Declares one call that submits an app rating given as a star count.
 */
package com.lanterix.android.service.settings;

public interface EvaluateService {
	/*
	 * APP评价
	 */
	public void evaluate(int star);
}
