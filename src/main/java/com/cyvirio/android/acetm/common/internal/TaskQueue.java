/*
 * Buffers RequestTasks in a singleton FIFO list capped at 100 and later hands them, in order, to
 * the TaskExecutor singleton. enqueue ignores null and drops new tasks when the list is full. It
 * logs both the added and the dropped case with the task's nano id. drainQueue empties the list
 * and forwards each task. The list is an unsynchronized LinkedList, and neither method takes a
 * lock.
 */
package com.cyvirio.android.acetm.common.internal;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Locale;

public final class TaskQueue implements TaskCallback {
    public final String tag = TaskQueue.class.getSimpleName();

    public LinkedList queue;
    private static final int MAX_QUEUE_SIZE = 100;

    public TaskQueue() {
        this.queue = new LinkedList();
    }

    public static final class InstanceHolder {
        public static final TaskQueue INSTANCE = new TaskQueue();
    }

    @Override
    public final void enqueue(final RequestTask task) {
        if (task == null) return;

        // With 100 tasks waiting, the incoming task is the one discarded. Tasks already queued
        // stay.
        if (queue.size() >= MAX_QUEUE_SIZE) {
            SdkCore.log(Log.DEBUG, tag, String.format(Locale.getDefault(), "%d, 대기큐가 가득찼습니다.", task.startTimeNanos));

        } else {
            SdkCore.log(Log.DEBUG, tag, String.format(Locale.getDefault(), "%d, 대기큐에 Task 를 추가합니다.", task.startTimeNanos));
            SdkCore.log(Log.DEBUG, tag, String.format(Locale.getDefault(),
                    "%d, desc: %s, create time: %s",
                    task.startTimeNanos,
                    task.getTypeName(),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA).format(task.createTime)));

            this.queue.add(task);
        }
    }

    public final void drainQueue() {
        SdkCore.log(Log.DEBUG, tag, "Start process wait queue task.");
        while (!queue.isEmpty()) {
            // remove takes the head, so tasks are forwarded in the order they were added. A task
            // enqueued while draining is forwarded in the same loop.
            final RequestTask task = (RequestTask) this.queue.remove();

            SdkCore.log(Log.DEBUG, tag, String.format(Locale.getDefault(),
                    "%d, desc: %s, create time: %s",
                    task.startTimeNanos,
                    task.getTypeName(),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA).format(task.createTime)));

            TaskExecutor.SingletonHolder.INSTANCE.enqueue(task);
        }
    }
}
