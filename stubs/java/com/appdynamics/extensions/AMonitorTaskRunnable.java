/*
 * Stand-in for the AppDynamics extensions library's AMonitorTaskRunnable, which no registry serves
 * here: a task that the monitor submits, told when it is done.
 */
package com.appdynamics.extensions;

public interface AMonitorTaskRunnable extends Runnable {

    void onTaskComplete();
}
