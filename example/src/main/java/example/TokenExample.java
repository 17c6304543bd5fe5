// Example bundle: the application's and the control unit admin's part for one token control unit.
package example;

import java.util.Arrays;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.util.tracker.ServiceTracker;
import org.welnetra.services.cu.ControlUnitListener;
import org.welnetra.services.cu.StateVariableListener;
import org.welnetra.services.cu.generator.ControlUnitModel;
import org.welnetra.services.cu.generator.DefaultControlUnitFactory;
import org.welnetra.services.cu.generator.DefaultControlUnitModel;
import org.welnetra.services.cu.generator.TokenControlUnit;
import org.welnetra.services.cu.spi.CUAdminCallback;
import org.welnetra.services.cu.spi.ControlUnitFactory;

/**
 * Reads the token id state variable from the model it is given and quotes it. In the run of steps
 * below, bob holds the token when holder is invoked, so the result is held by 'bob'.
 */
public class TokenExample implements BundleActivator, CUAdminCallback, StateVariableListener, ControlUnitListener {
  public static class Controller {
    public String _cu_holder(ControlUnitModel model) {
      return "held by '" + model.queryStateVariable(TokenControlUnit.SVAR_TOKEN_ID) + "'";
    }
  }

  private TokenControlUnit unit;
  private DefaultControlUnitFactory factory;
  private ControlUnitFactory admin;
  /**
   * Start of the times that print shows. It is volatile because steps resets it on its own thread
   * while the callbacks below also print. The reset happens just before carol's lock, so the
   * expiry event's time counts from that lock.
   */
  private volatile long since = System.currentTimeMillis();

  public void start(final BundleContext bc) {
    // The model's type "token" and id "token1" are what the admin addresses in invoke. The
    // callback is this object, so changes come back to stateVariableChanged and controlUnitEvent.
    unit = new TokenControlUnit(new DefaultControlUnitModel("token", "token1"), new Controller());
    unit.setControlUnitCallback(this);
    // The initializer sets the callback before adding the unit. DefaultControlUnitFactoryTest
    // shows that an add is only reported as a created event when a callback is already set.
    factory = new DefaultControlUnitFactory("token") {
      {
        setControlUnitCallback(TokenExample.this);
        addControlUnit(unit);
      }
    };
    // start returns at once. Each await in steps can block for up to 30 s, and steps also sleeps.
    // Any exception there, including a failed lookup, is only printed.
    new Thread("token example") {
      public void run() {
        try {
          steps(bc);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  public void stop(BundleContext bc) {
    unit.release();
    factory.unregisterService();
  }

  /**
   * Waits for Config Admin, the Timer and the generator's ManagedService pid before updating, so
   * the update reaches a registered receiver. The expiration comes from the framework property, or
   * 3000 if that is unset; a value that is not a number throws NumberFormatException from
   * Long.valueOf.
   */
  private void steps(BundleContext bc) throws Exception {
    // A timed-out await gives null, which fails at getConfiguration and ends steps.
    ConfigurationAdmin configAdmin = (ConfigurationAdmin)await(bc, "(objectClass=" + ConfigurationAdmin.class.getName() + ")");
    await(bc, "(objectClass=com.zalnoren.util.timer.Timer)");
    await(bc, "(service.pid=mbs.generator.token.pid)");
    String value = bc.getProperty("tokenExpirationTime");
    Hashtable config = new Hashtable();
    // The value is put in as a Long because ActivatorTest shows that a String value leaves the
    // default of 60000 ms.
    config.put("tokenExpirationTime", Long.valueOf(value != null ? value : "3000"));
    configAdmin.getConfiguration("mbs.generator.token.pid", null).update(config);
    print("configured " + config);

    unit.registerService(bc, null);
    factory.registerService(bc, null);
    // getServiceReferences gives null when nothing matches, so [0] needs the factory registration
    // above, which carries mbs.control.type=token.
    admin = (ControlUnitFactory)bc.getService(bc.getServiceReferences(ControlUnitFactory.class.getName(), "(mbs.control.type=token)")[0]);

    // Expected trace: check gives true on the free token, and alice locks at 1. Bob at 1 is
    // refused with "Low priority" because only a strictly higher priority takes the token. Bob at
    // 2 then takes it.
    invoke("check", "alice", 1);
    invoke("lock", "alice", 1);
    invoke("lock", "bob", 1);
    invoke("lock", "bob", 2);
    invoke("holder");
    print("tokenPriority is " + admin.queryStateVariable("token1", TokenControlUnit.SVAR_TOKEN_PRIORITY));
    invoke("unlock", "bob", 2);
    // Config Admin delivers the configuration asynchronously: give it time before the last lock.
    Thread.sleep(500);
    since = System.currentTimeMillis();
    invoke("lock", "carol", 1);
    print("left to expire");
  }

  private static Object await(BundleContext bc, String filter) throws Exception {
    ServiceTracker tracker = new ServiceTracker(bc, bc.createFilter(filter), null);
    tracker.open();
    return tracker.waitForService(30000);
  }

  /**
   * With no arguments the action gets null rather than an empty array. Any exception, such as the
   * "Low priority" refusal, is printed with its message instead of ending steps.
   */
  private void invoke(String action, Object... args) {
    try {
      print(action + Arrays.asList(args) + " -> " + admin.invokeAction("token1", action, args.length > 0 ? args : null));
    } catch (Exception e) {
      print(action + Arrays.asList(args) + " refused: " + e.getMessage());
    }
  }

  private void print(String text) {
    System.out.println("[token example +" + (System.currentTimeMillis() - since) + " ms] " + text);
  }

  public void stateVariableChanged(String type, String id, String name, Object value) {
    print("event " + type + "/" + id + ": " + name + " = " + value);
  }

  public void controlUnitEvent(int event, String type, String id) {
    // The listener passes 1 for created and 2 for destroyed, so every value other than 1 prints as
    // destroyed.
    print("event " + type + "/" + id + ": " + (event == 1 ? "created" : "destroyed"));
  }
}
