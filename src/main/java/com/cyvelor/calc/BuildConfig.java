package com.cyvelor.calc;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
