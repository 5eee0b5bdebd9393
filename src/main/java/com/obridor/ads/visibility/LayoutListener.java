/*
 * Forwards every global layout change to its ViewTracker, which debounces it into one delayed
 * visibility check.
 */
package com.obridor.ads.visibility;

import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
  private ViewTracker tracker;

  LayoutListener(ViewTracker tracker)
  {
    this.tracker = tracker;
  }

  @Override
  public final void onGlobalLayout()
  {
    this.tracker.scheduleCheck();
  }
}
