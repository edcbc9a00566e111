/*
 * Handles the cancel-download confirmation dialog: OK calls the owner card's cancelDownload, and
 * Cancel does nothing.
 */
package com.qihoo360.newssdk.view.impl;

import com.qihoo360.newssdk.view.action.ConfirmDialog;

class DownloadConfirmListener
  implements ConfirmDialog.ConfirmListener
{
  ContainerApullApp20 owner;
  
  @Override
  public void onClickOk()
  {
    this.owner.cancelDownload();
  }
  
  @Override
  public void onClickCancel() {}
}
