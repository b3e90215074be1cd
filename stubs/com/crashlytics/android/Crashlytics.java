package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-reporting kit, which is not served here: the app only creates
 * one and hands it to Fabric.with, and this one reports nothing.
 */
public class Crashlytics {
}
