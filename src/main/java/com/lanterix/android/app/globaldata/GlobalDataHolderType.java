/*
 * Declares five holder kinds as plain constants with no behaviour.
 */
package com.lanterix.android.app.globaldata;

public enum GlobalDataHolderType {
    USER_INFO, PHONT_INFO, TIME_STAMP, BASE_INFO, COURSE_INFO

}
