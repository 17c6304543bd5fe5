// Stand-in for the platform's utility API, which no registry serves: only what this project calls or implements.
package com.zalnoren.util.timer;

public interface TimerListener {
  void timer(int event);
}
