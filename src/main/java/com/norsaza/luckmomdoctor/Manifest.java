/*
 * Exposes the app's custom JPush message permission name as a compile-time constant.
 */
package com.norsaza.luckmomdoctor;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.norsaza.luckmomdoctor.permission.JPUSH_MESSAGE";
    }
}
