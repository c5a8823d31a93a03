/*
 * Holds the app's custom permission names as string constants inside the nested permission class.
 */
package com.lorrino.android.regencytheatres;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
    public static final String MAPS_RECEIVE = "com.lorrino.android.regencytheatres.permission.MAPS_RECEIVE";
    public static final String C2D_MESSAGE = "com.lorrino.android.regencytheatres.permission.C2D_MESSAGE";
}
}
