package com.lannonix.unicorn.bean;

import android.os.SystemClock;
import android.widget.BaseAdapter;

import com.lannonix.unicorn.adapter.RyBaseAdapter;
import com.lannonix.unicorn.logs.RyLog;

import java.util.Collection;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * Delayed refreshes are coalesced through refreshCount: each delayed call adds one, and each
 * scheduled run subtracts one. Only the run that brings the count to zero notifies, except that a
 * data run for an adapter other than the one in the latest data call also notifies. For example,
 * three calls within a second give 3, then 2 and 1 with no refresh, then 0 and a single refresh.
 */
@EBean
public class AdapterBean {
    /**
     * One counter is shared by every adapter and by both the 500 ms and the 1000 ms paths.
     */
    private int refreshCount;

    private RyBaseAdapter<?> lastDataAdapter;

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refreshView(BaseAdapter targetAdapter ,boolean delay)  {
        if(delay) {
            refreshCount++;
            notifyDataSetChanged(targetAdapter);
            RyLog.d("%s refreshView for delay %d refreshCount %d", targetAdapter.toString(), SystemClock.elapsedRealtime(), refreshCount);
        } else {
            // Runs immediately and leaves refreshCount alone, so delayed runs already queued still
            // fire later.
            targetAdapter.notifyDataSetChanged();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public<T> void refreshView(RyBaseAdapter<T> targetAdapter , boolean delay , Collection<T> t ){
        if(delay) {
            refreshCount++;
            lastDataAdapter = targetAdapter;
            notifyDataSetChanged(targetAdapter, t);
            RyLog.d("%s refreshView for delay %d refreshCount %d", targetAdapter.toString(), SystemClock.elapsedRealtime(), refreshCount);
        } else {
            targetAdapter.setData(t);
            targetAdapter.notifyDataSetChanged();
        }
    }

    @UiThread(delay = 1000L)
    <T> void notifyDataSetChanged(RyBaseAdapter<T> targetAdapter , Collection<T> t )  {
        refreshCount--;
        if(refreshCount <= 0 || targetAdapter != lastDataAdapter) {
            RyLog.d("%s notifyDataSetChanged %d refreshCount %d", targetAdapter.toString(), SystemClock.elapsedRealtime(), refreshCount);
            // For the adapter of the latest call, the collection applied is the one from the last
            // call, because its run is the one that reaches zero. Its earlier collections are dropped.
            targetAdapter.setData(t);
            targetAdapter.notifyDataSetChanged();
            // Resets to zero so the count never stays below zero after extra runs.
            refreshCount = Math.max(refreshCount, 0);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void shortDelayRefreshView(BaseAdapter targetAdapter )  {
        refreshCount++;
        notifyDataSetChangedShort(targetAdapter);
    }

    /**
     * This overload has no thread annotation, so the non-delayed branch notifies on the caller's
     * thread.
     */
    public void shortDelayRefreshView(BaseAdapter targetAdapter, boolean delay )  {
        if(delay) {
            shortDelayRefreshView(targetAdapter);
        } else {
            targetAdapter.notifyDataSetChanged();
        }
    }

	@UiThread(delay = 500L)
	void notifyDataSetChangedShort(BaseAdapter targetAdapter )  {
		refreshCount--;
		if(refreshCount <= 0 ) {
			RyLog.d("%s notifyDataSetChanged %d refreshCount %d", targetAdapter.toString(), SystemClock.elapsedRealtime(), refreshCount);
			targetAdapter.notifyDataSetChanged();
			refreshCount = 0;
		}
	}

    @UiThread(delay = 1000L)
    void notifyDataSetChanged(BaseAdapter targetAdapter )  {
        refreshCount--;
        if(refreshCount <= 0)
        {
            RyLog.d("%s notifyDataSetChanged %d refreshCount %d", targetAdapter.toString(), SystemClock.elapsedRealtime(), refreshCount);
            targetAdapter.notifyDataSetChanged();
            refreshCount = 0;
        }
    }
}
