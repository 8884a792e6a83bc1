package com.zalsatec.tdbty;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
