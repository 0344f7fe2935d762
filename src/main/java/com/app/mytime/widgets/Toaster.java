package com.app.mytime.widgets;

import android.os.CountDownTimer;
import android.text.Spanned;
import android.widget.Toast;

import com.app.mytime.app.MyTimeApplication;

public class Toaster  {

  private static final int SHORT_TOAST_DURATION = 2000;

  private Toaster() {
  }

  /**
   * Display a toast.
   *
   * Very helpful to display a toast for a longer duration.
   */
  public static void makeLongToast(final Spanned message, final long toastDuration) {
    final Toast toast = Toast.makeText(MyTimeApplication.getApp(), message, Toast.LENGTH_SHORT);
    // Subtract the short toast duration, keeping at least one second
    final long justToastDuration = Math.max(toastDuration - SHORT_TOAST_DURATION, 1000);
    // The same toast is shown again each second and at the end, which keeps it on screen across
    // the run.
    CountDownTimer countDownTimer = new CountDownTimer(justToastDuration,
            1000 /* onTick every second */) {
      @Override
      public void onFinish() {

          // A failure to show is only printed, so the timer keeps running.
          try {
              toast.show();
          } catch(Exception e) {
              e.printStackTrace();
          }
      }

      @Override
      public void onTick(long millisUntilFinished) {
          try {
              toast.show();
          } catch(Exception e) {
              e.printStackTrace();
          }
      }
    };
    countDownTimer.start();
  }
}
