// Stand-in for the platform's Timer service, which no registry serves: the stubs bundle's
// activator, registering a Timer on java.util.Timer.
package stubs;

import com.zalnoren.util.timer.Timer;
import com.zalnoren.util.timer.TimerListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class TimerService implements BundleActivator, Timer {
  private final java.util.Timer thread = new java.util.Timer("Timer stand-in", true);
  private final Map<List<Object>, TimerTask> pending = new ConcurrentHashMap<List<Object>, TimerTask>();
  private ServiceRegistration registration;

  public void start(BundleContext bc) {
    registration = bc.registerService(Timer.class.getName(), this, null);
  }

  public void stop(BundleContext bc) {
    registration.unregister();
    thread.cancel();
  }

  public void addNotifyListener(final TimerListener listener, int arg1, int arg2, long delay, final int event) {
    final List<Object> key = Arrays.<Object>asList(listener, event);
    TimerTask task = new TimerTask() {
      public void run() {
        if (pending.remove(key, this)) {
          listener.timer(event);
        }
      }
    };
    cancel(pending.put(key, task));
    thread.schedule(task, delay);
  }

  public void removeListener(TimerListener listener, int event) {
    cancel(pending.remove(Arrays.<Object>asList(listener, event)));
  }

  private static void cancel(TimerTask task) {
    if (task != null) {
      task.cancel();
    }
  }
}
