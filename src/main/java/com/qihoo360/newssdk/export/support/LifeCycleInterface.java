/*
 * Declares the lifecycle callbacks a host forwards into an embedded component, with integer codes
 * for activity and focus states; callOnBackPressed hands a boolean result back to the caller.
 */
package com.qihoo360.newssdk.export.support;

public interface LifeCycleInterface {
    public static final int ACTIVITY_STATUS_INIT = 0;
    public static final int ACTIVITY_STATUS_CREATE = 1;
    public static final int ACTIVITY_STATUS_PAUSE = 2;
    public static final int ACTIVITY_STATUS_RESUME = 3;
    public static final int ACTIVITY_STATUS_DESTROY = 4;

    public static final int FOCUS_STATUS_ON = 0;
    public static final int FOCUS_STATUS_OFF = 1;

    void callOnCreate();
    void callOnNewIntent();
    void callOnDestroy();
    void callOnPause();
    void callOnResume();
    boolean callOnBackPressed();
    void callOnFocus(boolean on);
}
