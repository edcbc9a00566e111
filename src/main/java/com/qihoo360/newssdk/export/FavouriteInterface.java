/*
 * Contract the host implements so the SDK can add, delete and check favourites, each described by
 * a Bundle keyed with KEY_TITLE and KEY_URL. The check result comes back through OnCheckResult as
 * an int status, not as a return value.
 */
package com.qihoo360.newssdk.export;

import android.os.Bundle;

public interface FavouriteInterface {
    
  public final static String KEY_TITLE = "KEY_TITLE";
  public final static String KEY_URL = "KEY_URL";
  
  
  public void add(Bundle bundle);
  
  public void delete(Bundle bundle);
  
  /**
   * @param bundle
   * @param result
   */
  public void check(Bundle bundle, final OnCheckResult result);
  
  public static interface OnCheckResult {
    public void onCheckReturn(int status);
 }
}
