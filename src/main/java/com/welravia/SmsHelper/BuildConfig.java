package com.welravia.SmsHelper;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
