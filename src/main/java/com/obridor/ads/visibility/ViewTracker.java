/*
 * Tracks a set of views and, shortly after layout or draw activity, sorts them into visible and
 * not visible, then reports the visible ones to a listener. track registers views and hooks the
 * PreDrawListener and LayoutListener onto one ViewTreeObserver. Those listeners call
 * scheduleCheck, which posts a single ViewChecker run on the handler 250 ms later. The checker
 * reads trackedViews and listener, and reset detaches everything and drops pending checks.
 */
package com.obridor.ads.visibility;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obridor.ads.integration.Decryptor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class ViewTracker {
    private Handler handler;
    private ViewChecker checker;
    /**
     * Maps each tracked view to its record; entries leave only through pruning in track or through
     * reset.
     */
    private Map<View, ViewRecord> trackedViews = new HashMap<>(6);
    private ArrayList<View> staleViews;
    /**
     * True while a check is posted and not yet run; keeps scheduleCheck from posting duplicates.
     */
    private boolean scheduled;
    private ViewCheckListener listener;

    /**
     * Counts track calls; ViewRecord.lastSeen stores its value to judge staleness.
     */
    private long frameCounter = 0;


    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private WeakReference<ViewTreeObserver> observerRef;

    public ViewTracker(Context context) {
        this(context, new Handler(Looper.getMainLooper()));
    }

    private ViewTracker(Context context, Handler handler) {
        this.handler = handler;
        this.checker = new ViewChecker();
        this.staleViews = new ArrayList<View>(50);
        this.preDrawListener = new PreDrawListener(this);
        this.layoutListener = new LayoutListener(this);
        observerRef = new WeakReference<ViewTreeObserver>(null);
        attachObserver(context, null);
    }

    /**
     * Does nothing while the stored observer is still alive. Otherwise it prefers the Activity's
     * content view, then the content view under the given view's root, then that root itself, and
     * gives up if none is found.
     */
    private void attachObserver(Context context, View view) {
        try {
            ViewTreeObserver currentObserver = this.observerRef.get();
            if ((currentObserver != null) && (currentObserver.isAlive())) {
                return;
            }

            View activityContent;
            View rootContent;
            if ((context instanceof Activity)) {
                activityContent = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            } else {
                activityContent = null;
            }

            View target;
            if (view != null) {
                View rootView = view.getRootView();
                rootContent = null;
                if (rootView != null) {
                    rootContent = rootView.findViewById(android.R.id.content);
                    if (rootContent == null)
                        rootContent = rootView;
                }
            } else {
                rootContent = null;
            }
            if (activityContent != null)
                target = activityContent;
            else if (rootContent != null)
                target = rootContent;
            else {
                target = null;
            }
            if (target == null) {
                return;
            }
            ViewTreeObserver viewTreeObserver = target.getViewTreeObserver();
            // A dead observer is neither stored nor given listeners, so the next call tries again.
            if (viewTreeObserver.isAlive()) {
                this.observerRef = new WeakReference<ViewTreeObserver>(viewTreeObserver);
                viewTreeObserver.addOnPreDrawListener(this.preDrawListener);
                viewTreeObserver.addOnGlobalLayoutListener(this.layoutListener);
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }
    }

    public final void reset() {
        try {
            this.trackedViews.clear();
            this.handler.removeMessages(0);
            this.scheduled = false;

            ViewTreeObserver observer = this.observerRef.get();
            if ((observer != null) && (observer.isAlive())) {
                observer.removeOnPreDrawListener(this.preDrawListener);
            }
            if ((observer != null) && (observer.isAlive())) {
                observer.removeGlobalOnLayoutListener(this.layoutListener);
            }
            this.observerRef.clear();
            this.listener = null;

            checker.unmatchedViews.clear();
            checker.unmatchedViews.clear();
            // Removing the checker means no check posted before reset will run afterwards.
            handler.removeCallbacks(checker);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void track(View view) {
        attachObserver(view.getContext(), view);

        // A new view triggers a check at once; a known view just has its lastSeen refreshed.
        ViewRecord record = this.trackedViews.get(view);
        if (record == null) {
            record = new ViewRecord();
            trackedViews.put(view, record);
            scheduleCheck();
        }

        record.lastSeen = (frameCounter++);
        if (frameCounter % 50L != 0L) {
            return;
        }
        // every 50 calls, drop views that were not tracked during the last 50 calls
        long threshold = frameCounter - 50L;
        try {
            for (Entry<View, ViewRecord> entry : trackedViews.entrySet()) {
                if (entry.getValue().lastSeen < threshold) {
                    staleViews.add(entry.getKey());
                }
            }
            // Removal is deferred to a second loop because removing during the entrySet iteration
            // would throw ConcurrentModificationException.
            for (View v : staleViews) {
                if (trackedViews != null)
                    trackedViews.remove(v);
            }

            staleViews.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setListener(ViewCheckListener viewCheckListener) {
        this.listener = viewCheckListener;
    }

    /**
     * Schedule new ViewCheck with delay
     */
    public final void scheduleCheck() {
        if (scheduled)
            return;
        scheduled = true;
        handler.postDelayed(checker, 250L);
    }

    public final class ViewRecord {
        /**
         * Value of the tracker's call counter at this view's most recent track call.
         */
        public long lastSeen;
    }


    final class ViewChecker implements Runnable {
        public final Map<View, ViewRecord> unmatchedViews = new HashMap<>();
        private Map<View, ViewRecord> matchedViews = new HashMap<>();

        @Override
        public final void run() {
            // Cleared before the work so callbacks arriving during this run can queue the next
            // check.
            ViewTracker.this.scheduled = false;
            this.matchedViews.clear();
            this.unmatchedViews.clear();
            Iterator<Entry<View, ViewTracker.ViewRecord>> iterator;
            Entry<View, ViewRecord> entry;
            // Each view goes into matchedViews when Decryptor.isViewVisible returns true for it,
            // otherwise into unmatchedViews.
            for (iterator = ViewTracker.this.trackedViews.entrySet().iterator();
                 iterator.hasNext();
                 ((Decryptor.isViewVisible(entry.getKey()) ? this.matchedViews : this.unmatchedViews)).put(entry.getKey(), entry.getValue())) {
                entry = iterator.next();
            }
            // The listener receives this checker's own map, which the next run clears, so it must
            // copy entries it wants to keep.
            if (ViewTracker.this.listener != null)
                ViewTracker.this.listener.onViewsChecked(this.matchedViews);
        }
    }

    public static abstract interface ViewCheckListener {
        /**
         * Called on the handler's thread, the main thread for the public constructor, with only
         * the views judged visible.
         */
        public abstract void onViewsChecked(Map<View, ViewTracker.ViewRecord> viewRecords);
    }
}
