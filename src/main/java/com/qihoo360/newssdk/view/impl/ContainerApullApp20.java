/*
 * Shows one app ad as a card with a large image, sends taps to download, detail, ad-link or
 * app-launch actions, and follows that app's download and install state. updateView binds the
 * first app of an AppTemplate, fires one-time reports and auto-open, sizes the image and attaches
 * the tap routing. Download broadcasts are registered in initView; each callback checks the
 * template's downloadId, rewrites adItem.status, then posts handleAutoActions. Flags on the
 * template (clickReported, pausedReported, canceledReported, openedReported) make each report fire
 * at most once per template.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.broadcast.DownloadListener2;
import com.qihoo360.newssdk.control.broadcast.DownloadReceiverManager;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.util.PackageUtils;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.ConfirmDialog;
import com.qihoo360.newssdk.view.action.DownloadHelper;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.action.IntentLauncher;
import com.qihoo360.newssdk.view.action.NewsItemBinder;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

public class ContainerApullApp20
  extends ThemedContainerView
  implements DownloadListener2, IgnorePopupHelper.IgnoreClickListener
{
  /**
   * Read once when the class loads, so later changes to the SDK debug setting do not switch this
   * logging on or off.
   */
  private static final boolean debugEnabled = NewsSDK.isDebug();
  /**
   * Minimum gap between accepted app clicks, checked by isClickTooFrequent.
   */
  private long clickIntervalMs = 500L;
  /**
   * Uptime of the last accepted app click; starts at 0, so the first click is accepted once uptime
   * passes 500 ms.
   */
  private long lastClickTime;
  /**
   * Static and created without a Looper argument, so it binds to the looper of the thread that
   * first loads the class, and every instance posts through it.
   */
  private static Handler handler = new Handler();
  private AppTemplate template;
  /**
   * First entry of template.apps; its status and formType fields decide what a tap does.
   */
  private AppItem adItem;
  private ViewGroup rootLayout;
  private ImageView largeImage;
  
  public ContainerApullApp20(Context paramContext, BaseTemplate paramBaseTemplate)
  {
    super(paramContext, paramBaseTemplate);
  }
  
  public ContainerApullApp20(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public ContainerApullApp20(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  @Override
  public void initView(BaseTemplate paramBaseTemplate)
  {
    inflate(getContext(), R.layout.newssdk_container_apull_app_20, this);
    this.rootLayout = ((ViewGroup)findViewById(R.id.root_layout_20));
    this.largeImage = ((ImageView)findViewById(R.id.app_large_image_20));
    // The listener is registered for every download, which is why each callback below filters on
    // the template's downloadId.
    DownloadReceiverManager.addListener(this);
  }
  
  @Override
  public void updateView(BaseTemplate paramBaseTemplate)
  {
    // Rebinding the same template object returns early, so reports, auto-open and image loading
    // are not repeated; a null or non-app template leaves the previous binding in place.
    if ((paramBaseTemplate == null) || (!(paramBaseTemplate instanceof AppTemplate)) || (paramBaseTemplate == this.template)) {
      return;
    }
    setVisibility(VISIBLE);
    this.template = ((AppTemplate)paramBaseTemplate);
    // Requires a non-empty apps list; an empty list throws here before any listener is set.
    this.adItem = this.template.apps.get(0);
    handleAutoActions();
    updateImageHeight();
    setClickListeners();
  }
  
  @Override
  public BaseTemplate getTemplate()
  {
    return this.template;
  }
  
  /**
   * Status 3 is the value onProgressUpdate sets, and status 12 is set by onApkInstalled or by
   * handleAppClick for an installed package. Each flag is set and persisted before reporting or
   * launching, so the reruns triggered by later download callbacks through postRefresh do not
   * report or auto-open twice.
   */
  private void handleAutoActions()
  {
    if ((this.adItem.status == 3) && (!this.template.clickReported))
    {
      this.template.clickReported = true;
      ItemCache.persistItemForce(this.template);
      ReportHelper.reportClick(getContext(), this.template, null);
    }
    if ((this.adItem.status == 12) && (debugEnabled))
    {
      Log.d("ContainerApullApp20", "iType:" + this.adItem.itemType);
      Log.d("ContainerApullApp20", "auto_extra_info_ui:" + this.adItem.autoExtraInfoUi);
      Log.d("ContainerApullApp20", "auto_opened_in_ui:" + this.adItem.autoOpenedInUi);
    }
    // Auto-open needs all four conditions: installed status, itemType 2 from onApkInstalled, a
    // non-empty autoExtraInfoUi, and no earlier auto-open.
    if ((this.adItem.status == 12) && (this.adItem.itemType == 2) && (!TextUtils.isEmpty(this.adItem.autoExtraInfoUi)) && (!this.adItem.autoOpenedInUi))
    {
      this.adItem.autoOpenedInUi = true;
      ItemCache.persistItemForce(this.template);
      ReportHelper.reportAutoOpened(getContext(), this.template);
      IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), this.adItem.autoExtraInfoUi, this.template, this.adItem);
    }
  }
  
  /**
   * Defers work to the shared Handler so it runs on that handler's thread after the broadcast
   * callback returns; only handleAutoActions is rerun.
   */
  private void postRefresh()
  {
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        ContainerApullApp20.this.handleAutoActions();
      }
    });
  }
  
  private void updateImageHeight()
  {
    try
    {
      // A failed image load is swallowed so that the height below is still computed.
      if ((this.largeImage != null) && (!TextUtils.isEmpty(this.adItem.largeImageUrl))) {
        ImageDisplayer.getInstance().display(this.adItem.largeImageUrl, this.largeImage, ImageDisplayOptions.getColorOptionsB(getContext()), getTemplate().scene, getTemplate().subscene);
      }
    }
    catch (Throwable localThrowable) {}
    // With 164dp = 492 px (density 3), a width i of 1000 gives a ratio of about 2.03, so the
    // height stays 492; i = 1080 gives about 2.20 and a height of 540. The null check above does
    // not cover largeImage here.
    int i = NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(), null);
    // Keep the 164dp height only when the width ratio is close to 2:1; otherwise use half the width
    if (((float)i / DensityUtils.dip2px(getContext(), 164.0F) >= 2.1F) || ((float)i / DensityUtils.dip2px(getContext(), 164.0F) <= 1.9F)) {
      ((LinearLayout.LayoutParams)this.largeImage.getLayoutParams()).height = (i / 2);
    } else {
      ((LinearLayout.LayoutParams)this.largeImage.getLayoutParams()).height = DensityUtils.dip2px(getContext(), 164.0F);
    }
  }
  
  private void setClickListeners()
  {
    // Both listeners route identically: for formType 0, bannerClick 1 and 4 call
    // handleAppClick(0), 2 and 3 open the detail page, and 0 or any other value does nothing;
    // formType 1 follows the ad link, and other form types do nothing.
    setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        if (ContainerApullApp20.this.adItem.formType == 0)
        {
          if (ContainerApullApp20.this.adItem.bannerClick == 0) {
            return;
          }
          if (ContainerApullApp20.this.adItem.bannerClick == 1)
          {
            ContainerApullApp20.this.handleAppClick(0);
            return;
          }
          if (ContainerApullApp20.this.adItem.bannerClick == 2)
          {
            ContainerApullApp20.this.handleAppDetailClick();
            return;
          }
          if (ContainerApullApp20.this.adItem.bannerClick == 3)
          {
            ContainerApullApp20.this.handleAppDetailClick();
            return;
          }
          if (ContainerApullApp20.this.adItem.bannerClick == 4) {
            ContainerApullApp20.this.handleAppClick(0);
          }
          return;
        }
        if (ContainerApullApp20.this.adItem.formType == 1)
        {
          ContainerApullApp20.this.handleAdClick();
          return;
        }
      }
    });
    // A tap inside rootLayout is consumed by this listener; the container's own listener only
    // receives taps that land outside it.
    this.rootLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        if (ContainerApullApp20.this.adItem.formType == 0)
        {
          if (ContainerApullApp20.this.adItem.bannerClick == 0) {
            return;
          }
          if (ContainerApullApp20.this.adItem.bannerClick == 1)
          {
            ContainerApullApp20.this.handleAppClick(0);
            return;
          }
          if (ContainerApullApp20.this.adItem.bannerClick == 2)
          {
            ContainerApullApp20.this.handleAppDetailClick();
            return;
          }
          if (ContainerApullApp20.this.adItem.bannerClick == 3)
          {
            ContainerApullApp20.this.handleAppDetailClick();
            return;
          }
          if (ContainerApullApp20.this.adItem.bannerClick == 4) {
            ContainerApullApp20.this.handleAppClick(0);
          }
          return;
        }
        if (ContainerApullApp20.this.adItem.formType == 1)
        {
          ContainerApullApp20.this.handleAdClick();
          return;
        }
      }
    });
  }
  
  @Override
  public void onIgnoreClick(List<String> paramList)
  {
    // Reports first, then asks ActivityLauncher to drop this template; the reason list passed in
    // is not consulted.
    ReportHelper.reportNewsShowFrom(getContext(), null, this.template, null);
    ActivityLauncher.ignoreTemplate(this.template);
  }
  
  /**
   * Unlike handleAppClick this path has no debounce; only the click report is limited to once.
   */
  private void handleAdClick()
  {
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "handleAdClick");
    }
    if (!this.template.clickReported)
    {
      this.template.clickReported = true;
      ItemCache.persistItemForce(this.template);
      ReportHelper.reportClick(getContext(), this.template, null);
    }
    IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), this.adItem.adExtraInfo, this.template, this.adItem);
  }
  
  /**
   * Each call in this class passes 0, so taps during statuses 2 and 3 never pause. Status 10 and
   * any unlisted status do nothing.
   */
  private void handleAppClick(int paramInt)
  {
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "handleAppClick");
    }
    // A rejected tap returns before any status change.
    if (isClickTooFrequent()) {
      return;
    }
    // An installed package with filterType 0 forces status 12, so a tap opens the app even if the
    // stored status still says downloading or failed.
    if ((!TextUtils.isEmpty(this.adItem.pkgName)) && (PackageUtils.isPackageInstalled(getContext(), this.adItem.pkgName)) && (this.adItem.filterType == 0)) {
      this.adItem.status = 12;
    }
    // These statuses include those set by onDownload/onDownloadResumed (1), paused (4), canceled
    // (5), failed (7), finished (8), install started (9) and install failed (11); all restart
    // through DownloadHelper.
    if ((this.adItem.status == 1) || (this.adItem.status == 4) || (this.adItem.status == 5) || (this.adItem.status == 6) || (this.adItem.status == 7) || (this.adItem.status == 8) || (this.adItem.status == 9) || (this.adItem.status == 11))
    {
      handleDownloadClick();
      return;
    }
    if ((this.adItem.status == 2) || (this.adItem.status == 3))
    {
      if (paramInt != 0) {
        pauseDownload();
      }
    }
    else if (this.adItem.status == 12) {
      openApp();
    }
  }
  
  private void handleAppDetailClick()
  {
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "handleAppDetailClick");
    }
    ReportHelper.reportAppDetail(getContext(), this.template);
    ActivityLauncher.openAppDetail(getContext(), this.template);
  }
  
  /**
   * No network shows a toast; a non-Wi-Fi connection asks for confirmation and only OK starts the
   * download; Wi-Fi starts at once.
   */
  private void handleDownloadClick()
  {
    if (NetworkUtils.isNetworkAvailable(getContext()))
    {
      if (!NetworkUtils.isWifiConnected(getContext()))
      {
        String str1 = getContext().getString(R.string.tips_title);
        String str2 = getContext().getString(R.string.tips_body_start_download);
        ConfirmDialog localConfirmDialog = new ConfirmDialog(getContext(), str1, str2, new ConfirmDialog.ConfirmListener()
        {
          @Override
          public void onClickOk()
          {
            ContainerApullApp20.this.startDownload();
          }
          
          @Override
          public void onClickCancel() {}
        });
        try
        {
          // If the dialog cannot be shown, the error is swallowed and no download starts.
          localConfirmDialog.showAtLocation(this, 17, 0, 0);
        }
        catch (Throwable localThrowable2) {}
      }
      else
      {
        startDownload();
      }
    }
    else {
      Toast.makeText(getContext(), R.string.net_no_connect_tips, 0).show();
    }
  }
  
  /**
   * The click report happens here rather than on the tap, so it fires only once the download
   * actually begins, including after dialog confirmation.
   */
  private void startDownload()
  {
    if (!this.template.clickReported)
    {
      this.template.clickReported = true;
      ItemCache.persistItemForce(this.template);
      ReportHelper.reportClick(getContext(), this.template, null);
    }
    DownloadHelper.startDownload(getContext(), this.template, this.adItem);
    // A failing toast is swallowed after the download request has already been made.
    try
    {
      String str = getContext().getResources().getString(R.string.newssdk_app_start_downloading, new Object[] { this.adItem.appName });
      Toast.makeText(getContext(), str, 0).show();
    }
    catch (Throwable localThrowable) {}
  }
  
  private void pauseDownload()
  {
    // Unlike the click flag, this one is not persisted through ItemCache, so it is kept only on
    // the template object in memory.
    if (!this.template.pausedReported)
    {
      this.template.pausedReported = true;
      ReportHelper.reportPaused(getContext(), this.template);
    }
    DownloadHelper.pauseDownload(getContext(), this.template, this.adItem);
    try
    {
      String str = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, new Object[] { this.adItem.appName });
      Toast.makeText(getContext(), str, 0).show();
    }
    catch (Throwable localThrowable) {}
  }
  
  /**
   * Package-private and final so DownloadConfirmListener in this package can call it when its OK
   * is pressed.
   */
  final void cancelDownload()
  {
    if (!this.template.canceledReported)
    {
      this.template.canceledReported = true;
      ReportHelper.reportCanceled(getContext(), this.template);
    }
    DownloadHelper.cancelDownload(getContext(), this.template, this.adItem);
    try
    {
      String str = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, new Object[] { this.adItem.appName });
      Toast.makeText(getContext(), str, 0).show();
    }
    catch (Throwable localThrowable) {}
  }
  
  protected void openApp()
  {
    if (!this.template.openedReported)
    {
      this.template.openedReported = true;
      ReportHelper.reportOpened(getContext(), this.template);
    }
    // Tries the ad's launch info first; the result decides whether the package's own launch intent
    // is used instead.
    boolean bool = IntentLauncher.handleIntentActionWithLaunchInfo(getContext(), this.adItem.adExtraInfo, this.template, this.adItem);
    Log.d("ContainerApullApp20", "openApp applyResult:" + bool);
    // Fall back to the package's launch intent when the launch info could not be applied
    if (!bool) {
      // A package without a launch intent yields null, and that or a failing startActivity throws
      // into the catch, which ends the method silently.
      try
      {
        new Intent();
        Intent localIntent = getContext().getPackageManager().getLaunchIntentForPackage(this.adItem.pkgName);
        localIntent.setFlags(337641472);
        getContext().startActivity(localIntent);
        Log.d("ContainerApullApp20", "openApp pkgname:" + this.adItem.pkgName);
      }
      catch (Exception localException)
      {
        return;
      }
    }
  }
  
  /**
   * Callback-to-status mapping: download and resume 1, progress 3, paused 4, canceled 5, failed 7,
   * finished 8, install started 9, installing 10, install failed 11, installed 12. Events whose id
   * is empty or differs from template.downloadId are ignored.
   */
  @Override
  public void onDownload(String paramString)
  {
    if ((TextUtils.isEmpty(paramString)) || (!paramString.equals(this.template.downloadId))) {
      return;
    }
    this.adItem.status = 1;
    postRefresh();
  }
  
  @Override
  public void onProgressUpdate(String paramString, int paramInt)
  {
    if ((TextUtils.isEmpty(paramString)) || (!paramString.equals(this.template.downloadId))) {
      return;
    }
    // Status 3 lets the posted handleAutoActions send the click report if it has not been sent
    // yet.
    this.adItem.status = 3;
    this.adItem.progress = paramInt;
    postRefresh();
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "onProgressUpdate downloadid:" + paramString);
    }
  }
  
  @Override
  public void onDownloadFinished(String paramString)
  {
    if ((TextUtils.isEmpty(paramString)) || (!paramString.equals(this.template.downloadId))) {
      return;
    }
    // Status 8 routes the next tap back through handleDownloadClick.
    this.adItem.status = 8;
    postRefresh();
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "onDownloadFinished downloadid:" + paramString);
    }
  }
  
  @Override
  public void onDownloadFailed(String paramString, int paramInt)
  {
    if ((TextUtils.isEmpty(paramString)) || (!paramString.equals(this.template.downloadId))) {
      return;
    }
    this.adItem.status = 7;
    postRefresh();
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "onDownloadFailed downloadid:" + paramString);
    }
  }
  
  @Override
  public void onDownloadPaused(String paramString)
  {
    if ((TextUtils.isEmpty(paramString)) || (!paramString.equals(this.template.downloadId))) {
      return;
    }
    this.adItem.status = 4;
    postRefresh();
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "onDownloadPaused downloadid:" + paramString);
    }
  }
  
  @Override
  public void onDownloadResumed(String paramString)
  {
    if ((TextUtils.isEmpty(paramString)) || (!paramString.equals(this.template.downloadId))) {
      return;
    }
    // Resuming reuses status 1, the same value as a fresh download start.
    this.adItem.status = 1;
    postRefresh();
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "onDownloadResumed downloadid:" + paramString);
    }
  }
  
  @Override
  public void onDownloadCanceled(String paramString)
  {
    if ((TextUtils.isEmpty(paramString)) || (!paramString.equals(this.template.downloadId))) {
      return;
    }
    this.adItem.status = 5;
    postRefresh();
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "onDownloadCanceled downloadid:" + paramString);
    }
  }
  
  @Override
  public void onStartInstallApk(String paramString)
  {
    if ((TextUtils.isEmpty(paramString)) || (!paramString.equals(this.template.downloadId))) {
      return;
    }
    this.adItem.status = 9;
    postRefresh();
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "onStartInstallApk downloadid:" + paramString);
    }
  }
  
  @Override
  public void onInstallingApk(String paramString)
  {
    if ((TextUtils.isEmpty(paramString)) || (!paramString.equals(this.template.downloadId))) {
      return;
    }
    // Status 10 is the only download-callback status for which handleAppClick does nothing.
    this.adItem.status = 10;
    postRefresh();
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "onInstallingApk downloadid:" + paramString);
    }
  }
  
  @Override
  public void onApkInstalled(String paramString, int paramInt)
  {
    if ((TextUtils.isEmpty(paramString)) || (!paramString.equals(this.template.downloadId))) {
      return;
    }
    // Status 12 together with the itemType from the installer is what lets the posted
    // handleAutoActions auto-open the app.
    this.adItem.status = 12;
    this.adItem.itemType = paramInt;
    postRefresh();
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "onApkInstalled downloadid:" + paramString);
    }
  }
  
  @Override
  public void onApkInstallFailed(String paramString)
  {
    if ((TextUtils.isEmpty(paramString)) || (!paramString.equals(this.template.downloadId))) {
      return;
    }
    // Status 11 makes the next tap start the download again.
    this.adItem.status = 11;
    postRefresh();
    if (debugEnabled) {
      Log.d("ContainerApullApp20", "onApkInstallFailed downloadid:" + paramString);
    }
  }
  
  // Debounces clicks that arrive within clickIntervalMs of the previous one
  private boolean isClickTooFrequent()
  {
    // Uptime is not affected by wall-clock changes. Example: last accepted 10000, a tap at 10300
    // is rejected and lastClickTime stays 10000, so a tap at 10600 is accepted; rejected taps do
    // not extend the window.
    long l = SystemClock.uptimeMillis();
    if (Math.abs(l - this.lastClickTime) < this.clickIntervalMs) {
      return true;
    }
    this.lastClickTime = l;
    return false;
  }
  
  /**
   * The lifecycle and theme hooks are empty; the view keeps no timer or theme state of its own.
   */
  @Override
  public void onPause() {}
  
  @Override
  public void onResume() {}
  
  @Override
  public void onDestroy() {}
  
  @Override
  public boolean onBackPressed()
  {
    return false;
  }
  
  @Override
  public void onTimer() {}
  
  @Override
  public void onFocus(boolean paramBoolean) {}
  
  @Override
  public void onThemeChanged() {}
  
  @Override
  public void onImageEnableChange(boolean paramBoolean)
  {
    // Changing the image setting reloads the image and recomputes its height from the current text
    // width.
    updateImageHeight();
  }
}
