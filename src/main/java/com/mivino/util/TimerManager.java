/*
 * Runs delayed or repeating events on a fixed set of java.util.Timer threads created by start.
 * Each scheduled task is stored in tasks under its eventId and placed on the timer with the fewest
 * tasks. Each timer's taskCount rises on scheduling and falls on replace, cancel or a one-shot
 * firing. A firing task calls its own listener if it has one, otherwise the manager's listener.
 * Scheduling and cancelling return false before start and after stop.
 */
package com.mivino.util;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TimerManager 时间类
 * 
 */
public final class TimerManager {
    private boolean started = false;
    private TimerThread[] timers = null;
    private EventCallback listener = null;
    /**
     * Holds one live task per eventId.
     */
    private final ConcurrentHashMap<Long, EventTask> tasks = new ConcurrentHashMap<Long, EventTask>();

    public TimerManager() {
    }

    public void setListener(EventCallback listerter) {
        this.listener = listerter;
    }

    public boolean start() {
        return start(1);
    }

    public boolean start(int count) {
        boolean ok = false;

        // Fails when already started or when count is not positive.
        if (!started && count > 0) {
            startTime = System.currentTimeMillis();
            timers = new TimerThread[count];
            for (int i = 0; i < count; ++i) {
                timers[i] = new TimerThread();
            }
            ok = true;
            started = true;
        }
        return ok;
    }

    public void stop() {
        if (started) {
            // Cancels each task so none fires later, then cancels the timers, which lets their
            // threads end.
            Set<Entry<Long, EventTask>> entries = tasks.entrySet();
            Iterator<Entry<Long, EventTask>> iter = entries.iterator();
            while (iter.hasNext()) {
                Entry<Long, EventTask> entry = iter.next();
                EventTask task = entry.getValue();
                task.cancel();
            }
            tasks.clear();
            for (int i = 0; i < timers.length; ++i) {
                timers[i].cancel();
            }

            timers = null;
            started = false;
        }
    }

    /**
     * 
     * @param eventId
     * @param delay
     * @param oParam1
     * @param oParam2
     * @param lParam
     * @param repeat
     */
    public boolean schedule2(long eventId, long delay, Object oParam1, Object oParam2, long lParam, boolean repeat) {
        if (timers == null) {
            return false;
        }
        // A zero or negative delay throws SGAssertException; a repeating task then runs every
        // delay milliseconds after its first run.
        Assert.assertTrue(delay > 0);
        return scheduleTask(eventId, delay, delay, oParam1, oParam2, lParam, repeat, null);
    }

    private boolean scheduleTask(long eventId, long delay, long period, Object oParam1, Object oParam2, long lParam,
            boolean repeat, EventCallback listenter) {
        EventTask task = new EventTask(eventId, oParam1, oParam2, lParam, repeat, listenter);
        // 从所有timer中找出任务最少的一个
        int index = 0;
        // Picks the least-loaded timer; counts 3, 1, 2 pick index 1, and a timer with 0 tasks ends
        // the search at once.
        int max = Integer.MAX_VALUE;
        for (int i = 0; i < timers.length; ++i) {
            if (timers[i].taskCount.intValue() < max) {
                max = timers[i].taskCount.intValue();
                index = i;
                if (max == 0) {
                    break;
                }
            }
        }
        timers[index].taskCount.getAndIncrement();
        // A reused eventId replaces the map entry, and the old task is cancelled.
        EventTask old = tasks.put(new Long(eventId), task);
        if (old != null) {
            old.cancel();
            timers[old.timerIndex].taskCount.getAndDecrement();
        }
        task.timerIndex = index;
        if (repeat) {
            timers[index].schedule(task, delay, period);
        } else {
            timers[index].schedule(task, delay);
        }
        return true;
    }

    /**
     * 速度 o(1)
     * @param eventId
     */
    public boolean cancel2(long eventId) {
        if(timers == null){
        	return false;
        }
        // A direct map removal; an unknown id still returns true.
        EventTask task = tasks.remove(eventId);
        if (task != null) {
            task.cancel();
            timers[task.timerIndex].taskCount.getAndDecrement();
        }
        return true;
    }

    /**
     * 根据半id来删除任务
     * 
     * 代码执行效率很清除: 主要取决于任务的数量
     * 
     * @param eventId
     * @param isHiByte
     */
    public boolean cancelByHalfId(int eventId, boolean isHiByte) {
        if (timers == null) {
        	return false;
        }
        
		Set<Entry<Long, EventTask>> entries = tasks.entrySet();
		Iterator<Entry<Long, EventTask>> iter = entries.iterator();
		while (iter.hasNext()) {
			Entry<Long, EventTask> entry = (Entry<Long, EventTask>) iter.next();
			EventTask task = (EventTask) entry.getValue();
			// Matches on the upper or lower 32 bits of each eventId; for an eventId built as
			// ByteUtil.makeLong(7, 5), isHiByte true matches 5 and false matches 7.
			if (isHiByte) {
				if ((int) (task.eventId >>> 32) == eventId) {
					// Removing through the iterator is allowed on a ConcurrentHashMap view and
					// does not break the walk.
					iter.remove();
					task.cancel();
					timers[task.timerIndex].taskCount.getAndDecrement();
				}
			} else {
				if ((int) (task.eventId & 0xFFFFFFFFL) == eventId) {
					iter.remove();
					task.cancel();
					timers[task.timerIndex].taskCount.getAndDecrement();
				}
			}
		}
        return true;
    }
    
	private class EventTask extends TimerTask {
        long eventId;
        Object param1;
        Object param2;
        long arg;
        boolean repeat;
        EventCallback listener;
        /**
         * Position in timers of the timer this task runs on, used to lower that timer's count.
         */
        int timerIndex;

        public EventTask(long eventId, Object oParam1, Object oParam2, long lParam, boolean repeat,
                EventCallback listenter) {
            this.eventId = eventId;
            this.param1 = oParam1;
            this.param2 = oParam2;
            this.arg = lParam;
            this.repeat = repeat;
            this.listener = listenter;

        }

        @Override
        public void run() {
            // A repeating task fires only while it is still the mapped task for its id, so a
            // replaced or cancelled one stays silent. A one-shot task fires only if it removes its
            // own entry, which also keeps it from firing after a cancel.
            if (repeat ? tasks.get(this.eventId) == this : tasks.remove(this.eventId, this)) {
                if (!repeat) {
                    timers[timerIndex].taskCount.getAndDecrement();
                }
                // The shared static value is overwritten by each firing with this run's scheduled
                // time.
                startTime = scheduledExecutionTime();
                if (listener != null) {
                    listener.onDataEvent(eventId, param1, param2, arg);
                } else {
                    if (TimerManager.this.listener != null) {
                        TimerManager.this.listener.onDataEvent(eventId, param1, param2, arg);
                    }
                }
            }
        }

    };

    /**
     * A Timer that also counts the tasks placed on it, used to balance new tasks.
     */
    private class TimerThread extends Timer {
        AtomicInteger taskCount = new AtomicInteger(0);
    }

    /**
     * 用来实现定时器的时间 1970.1.1到现在的毫秒数
     */
    private static long startTime = System.currentTimeMillis();

}
