/*
 * Requests a debounced ViewTracker check before each draw, returning true so the pending frame is
 * never cancelled.
 */
package com.obridor.ads.visibility;

import android.view.ViewTreeObserver;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
  private ViewTracker tracker;

  PreDrawListener(ViewTracker tracker)
  {
    this.tracker = tracker;
  }

  @Override
  public final boolean onPreDraw()
  {
    this.tracker.scheduleCheck();
    return true;
  }
}
