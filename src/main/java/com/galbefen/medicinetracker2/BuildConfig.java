package com.galbefen.medicinetracker2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
