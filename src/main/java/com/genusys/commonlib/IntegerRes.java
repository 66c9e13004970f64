package com.genusys.commonlib;

/**
 * The integer resource ids the VoIP service reads.
 */
public class IntegerRes {
	public static final int AppIdentity = R.integer.AppIdentity;
	public static final int LifeTime = R.integer.LifeTime;
}
