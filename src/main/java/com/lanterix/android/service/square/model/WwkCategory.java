package com.lanterix.android.service.square.model;

/**
 * A wwk album (category). No field of it is read yet.
 */
public class WwkCategory {

}
