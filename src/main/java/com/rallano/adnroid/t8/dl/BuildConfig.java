package com.rallano.adnroid.t8.dl;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public BuildConfig() {throw new Error("Unresolved compilation problem: \n\tImplicit super constructor Object() is undefined for default constructor. Must define an explicit constructor\n");}

    public static final boolean DEBUG = false;
}
