/*
 * Tests the Activator against the shared Felix framework. start must register the activator as the
 * ManagedService for the token pid and keep TokenControlUnit's static Timer in step with
 * registered Timer services. updated must turn tokenExpirationTime into the delay a lock asks for.
 * Both settings are static, so lockDelay observes them by locking a spare unit. The After method
 * restores them and removes the activator as a service listener, because the framework outlives
 * each test.
 */
package com.zalnoren.mbs.impl.services.cu.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalnoren.util.timer.Timer;

import java.util.Dictionary;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ManagedService;
import org.welnetra.services.cu.generator.DefaultControlUnitModel;
import org.welnetra.services.cu.generator.TestSupport;
import org.welnetra.services.cu.generator.TokenControlUnit;

public class ActivatorTest {
  private static final String PID_FILTER = "(service.pid=mbs.generator.token.pid)";

  private final Activator activator = new Activator();
  private final TestSupport.RecordingTimer timer = new TestSupport.RecordingTimer();
  private final TokenControlUnit unit = new TokenControlUnit(new DefaultControlUnitModel("token", "t1"), null);
  private BundleContext bc;

  @Before
  public void startFramework() throws Exception {
    bc = TestSupport.context();
  }

  @After
  public void resetStatics() {
    // A bundle's stop drops its listeners; the system bundle's context does not stop here.
    bc.removeServiceListener(activator);
    TokenControlUnit.setTimer(null);
    TokenControlUnit.setTokenExpiration(TokenControlUnit.TOKEN_EXPIRATION_VALUE);
  }

  /** The delay a lock asks the Timer for, or -1 when no Timer is asked. */
  private long lockDelay() {
    // RecordingTimer keeps the last delay it was given, so resetting it to -1 shows whether this
    // lock asked at all. The unlock frees the token so the next call can lock again at
    // MIN_PRIORITY.
    timer.delay = -1;
    unit.lock("a", TokenControlUnit.MIN_PRIORITY);
    unit.unlock("a", TokenControlUnit.MIN_PRIORITY);
    return timer.delay;
  }

  private ServiceRegistration registerTimer() {
    return bc.registerService(Timer.class.getName(), timer, null);
  }

  @Test
  public void startRegistersManagedServiceAndFollowsTheTimer() throws Exception {
    activator.start(bc);
    assertSame(activator, bc.getService(bc.getServiceReferences(ManagedService.class.getName(), PID_FILTER)[0]));
    assertEquals(-1, lockDelay());

    ServiceRegistration timerReg = registerTimer();
    // 60000 is the default expiration, since updated has not run.
    assertEquals(60000, lockDelay());
    timerReg.unregister();
    assertEquals(-1, lockDelay());

    // When the held Timer goes, another one still registered takes its place.
    ServiceRegistration heldReg = bc.registerService(Timer.class.getName(), new TestSupport.RecordingTimer(), null);
    timerReg = registerTimer();
    heldReg.unregister();
    assertEquals(60000, lockDelay());

    activator.stop(bc);
    assertNull(bc.getServiceReferences(ManagedService.class.getName(), PID_FILTER));
    // After stop, no Timer is handed on even though timerReg is still registered.
    assertEquals(-1, lockDelay());
    timerReg.unregister();
  }

  @Test
  public void timerPresentAtStartIsHandedOn() throws Exception {
    ServiceRegistration timerReg = registerTimer();
    activator.start(bc);
    assertEquals(60000, lockDelay());
    activator.stop(bc);
    timerReg.unregister();
  }

  private static Dictionary config(Object expiration) {
    Dictionary config = new Hashtable();
    config.put("tokenExpirationTime", expiration);
    return config;
  }

  @Test
  public void updatedSetsTokenExpiration() throws Exception {
    TokenControlUnit.setTimer(timer);
    // Trace: a Long 5000 gives a 5000 ms delay. An Integer 0 gives -1, so zero asks no Timer. A
    // value of -5 falls back to 60000.
    activator.updated(config(new Long(5000)));
    assertEquals(5000, lockDelay());
    activator.updated(config(new Integer(0)));
    assertEquals(-1, lockDelay());
    activator.updated(config(new Long(-5)));
    assertEquals(60000, lockDelay());

    activator.updated(config(new Long(5000)));
    // A String value and a null dictionary each bring back 60000, not the earlier 5000.
    activator.updated(config("5000"));
    assertEquals(60000, lockDelay());
    activator.updated(config(new Long(5000)));
    activator.updated(null);
    assertEquals(60000, lockDelay());
  }
}
