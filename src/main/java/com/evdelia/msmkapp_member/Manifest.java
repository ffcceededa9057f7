/*
 * Holds the app's custom permission name used for push messages.
 */
package com.evdelia.msmkapp_member;

/**
 *
 * 应用的清单文件
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evdelia.msmkapp_member.permission.JPUSH_MESSAGE";
    }
}
