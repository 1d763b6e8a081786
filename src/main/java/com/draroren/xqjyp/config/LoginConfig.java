package com.draroren.xqjyp.config;

/**
 * Sign-in settings.
 */
public class LoginConfig {
	/** When false, a successful sign-in also runs the userLogin call. */
	public static boolean autoLogin = false;
}
