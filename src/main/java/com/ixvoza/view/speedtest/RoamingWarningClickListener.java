/*
 * Decides, on a start-button click, whether the speed test starts at once or only after a roaming
 * warning. On a roaming mobile connection it shows a warning dialog whose accept listener carries
 * on toward the test and whose cancel listener restores the start button. On any other connection
 * it starts the test directly.
 */
package com.ixvoza.view.speedtest;

import android.content.Context;
import android.view.View;

import com.tm.core.OptInOutCore;
import com.tm.quota.CellInfoEncoder;
import com.ixvoza.view.StringIds;
import com.ixvoza.view.util.DialogUtils;
import com.ixvoza.view.util.ViewConstants;

final class RoamingWarningClickListener
  implements View.OnClickListener
{
  final SpeedTestActivityV2 activity;
  
  public RoamingWarningClickListener(SpeedTestActivityV2 speedTestActivity)
  {
    this.activity = speedTestActivity;
  }
  
  @Override
  public final void onClick(View view)
  {
    // disableStartButton runs on every click, whether or not the roaming dialog follows.
    this.activity.disableStartButton();
    // Both checks must hold. The roaming flag alone, on a connection that is not mobile, starts
    // the test without a warning.
    if ((CellInfoEncoder.isMobileNetwork()) && (CellInfoEncoder.isRoaming()))
    {
      String title = this.activity.getString(StringIds.vodafone_speedo_warning_hint);
      Context context = this.activity.getApplicationContext();
      String roamingNotice;
      if (context == null) {
        roamingNotice = "";
      } else {
        roamingNotice = context.getString(StringIds.vodafone_speed_roaming_notice);
      }
      boolean optedIn = OptInOutCore.isOptedIn();
      String consentNotice = null;
      // The consent summary is added only when the user has not opted in; otherwise consentNotice
      // is still null when it is passed to joinTexts.
      if (!optedIn) {
        consentNotice = SpeedTestUtils.getStartServiceSummary(this.activity.getApplicationContext());
      }
      String message = SpeedTestActivityV2.joinTexts(roamingNotice, consentNotice);
      RoamingAcceptClickListener acceptListener = new RoamingAcceptClickListener(this, optedIn);
      RoamingCancelClickListener cancelListener = new RoamingCancelClickListener(this);
      DialogUtils.showDialog(this.activity, title, message, acceptListener, cancelListener, ViewConstants.WARNING);
      // Returning here leaves the start of the test to the dialog's accept listener.
      return;
    }
    this.activity.startTest();
  }
}
