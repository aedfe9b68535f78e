/*
 * Holds the push-message permission name, built by appending a suffix to BuildConfig.APP_ID.
 */
package com.valrizo.webappframe;

public final class AppPermissions {

	public static final class PushPermission {

		public static final String JPUSH_MESSAGE = BuildConfig.APP_ID + ".permission.JPUSH_MESSAGE";

	}
}
