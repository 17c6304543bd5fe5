/*
 * Holds one Felix framework per JVM, created and started on the first call to context. Every test
 * class that calls context gets the system bundle's context of that framework, so a registration
 * left behind by one test is seen by the next. RecordingTimer and RecordingCallback keep what they
 * are given in public fields for the assertions.
 */
package org.welnetra.services.cu.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalnoren.util.timer.Timer;
import com.zalnoren.util.timer.TimerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.welnetra.services.cu.ControlUnitListener;
import org.welnetra.services.cu.StateVariableListener;
import org.welnetra.services.cu.spi.CUAdminCallback;

/** A real Felix framework for the tests, a check of refused calls, and recorders for the Timer and the admin's callback. */
public class TestSupport {
  private static Framework framework;

  /**
   * synchronized so that two first calls still start only one framework.
   */
  public static synchronized BundleContext context() throws Exception {
    if (framework == null) {
      Map<String, String> config = new HashMap<String, String>();
      config.put(Constants.FRAMEWORK_STORAGE, "target/felix-test-cache");
      // The storage is cleaned on the first init, so bundles cached by an earlier run do not come
      // back.
      config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
      framework = new FrameworkFactory().newFramework(config);
      framework.start();
    }
    return framework.getBundleContext();
  }

  public interface Call {
    void run() throws Exception;
  }

  /** Asserts that the call throws IllegalArgumentException with this message. */
  public static void assertRefused(Call call, String message) throws Exception {
    try {
      call.run();
      // fail throws AssertionError, which the catch below does not take, so a call that returns
      // normally fails with the expected message. Other exception types propagate to the test.
      fail(message);
    } catch (IllegalArgumentException e) {
      assertEquals(message, e.getMessage());
    }
  }

  public static class RecordingTimer implements Timer {
    public TimerListener listener;
    /**
     * -1 means no request since the test last reset it.
     */
    public long delay = -1;
    public int event;

    /**
     * Only the latest request is kept; arg1 and arg2 are not recorded.
     */
    public void addNotifyListener(TimerListener listener, int arg1, int arg2, long delay, int event) {
      this.listener = listener;
      this.delay = delay;
      this.event = event;
    }

    /**
     * Clears the listener whatever the event, so a test sees null after any cancel.
     */
    public void removeListener(TimerListener listener, int event) {
      this.listener = null;
    }
  }

  public static class RecordingCallback implements CUAdminCallback, StateVariableListener, ControlUnitListener {
    public final List<String> events = new ArrayList<String>();

    public void stateVariableChanged(String type, String id, String name, Object value) {
      events.add(type + " " + id + " " + name + "=" + value);
    }

    public void controlUnitEvent(int event, String type, String id) {
      events.add(event + " " + type + " " + id);
    }
  }
}
