/*
 * Permission name strings for cloud-to-device messaging and map receiving, scoped to this package.
 */
package com.alterio.FFAndroidPhoneDev;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alterio.FFAndroidPhoneDev.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.alterio.FFAndroidPhoneDev.permission.MAPS_RECEIVE";
    }
}
