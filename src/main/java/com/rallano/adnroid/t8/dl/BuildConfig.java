package com.rallano.adnroid.t8.dl;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {

    public static final boolean DEBUG = false;
}
