// Stand-in for the platform's utility API, which no registry serves: only what this project calls or implements.
package com.zalnoren.util.timer;

/** A service that calls a listener back once, after a delay. */
public interface Timer {
  /**
   * Calls listener.timer(event) once, delay ms from now, replacing a pending call for the same
   * listener and event. The two int arguments' meaning is not shown by the callers; the
   * stand-in ignores them.
   */
  void addNotifyListener(TimerListener listener, int arg1, int arg2, long delay, int event);

  /** Cancels the pending call for this listener and event, if any. */
  void removeListener(TimerListener listener, int event);
}
