/*
 * Wraps a model and a controller object as a ManagedControlUnit service. The constructor scans the
 * controller's public methods once into a name-to-Method table, and invokeAction looks actions up
 * there and calls them by reflection. State queries, the id and the type are forwarded to the
 * model. release unregisters the service and sets both the controller and the model to null.
 */
package org.welnetra.services.cu.generator;

import com.zalnoren.util.propertiesfile.NLS;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Hashtable;

import org.welnetra.services.cu.ControlConstants;
import org.welnetra.services.cu.spi.CUAdminCallback;
import org.welnetra.services.cu.spi.ManagedControlUnit;

public class DefaultControlUnit extends ServiceObject implements ManagedControlUnit, ControlConstants {
  protected Object controller;
  protected ControlUnitModel model;
  protected Dictionary controllerMethods;

  /**
   * Read from the system property mbs.cu.checkInput; when true, invokeAction passes each call to
   * checkActionInputArguments before invoking.
   */
  public static final boolean CHECK_INPUT = Boolean.getBoolean("mbs.cu.checkInput");

  public static final String ACTION_PREFIX = "_cu_";

  public DefaultControlUnit(ControlUnitModel model, Object controller) {
    super(ManagedControlUnit.class);
    this.controller = controller;
    this.model = model;
    if (controller != null) {
      String[] actions = null;
      if (controller instanceof ControlUnitController) {
        actions = ((ControlUnitController)controller).getActions();
      }
      Method[] methods = controller.getClass().getMethods();
      int len = ACTION_PREFIX.length();

      for (int i = 0; i < methods.length; ++i) {
        String name = methods[i].getName();
        String key = null;
        // A method "_cu_reset" is stored under "reset", while a name listed by getActions is
        // stored as it is. Methods sharing a key, such as overloads, overwrite each other, so only
        // the last one seen stays.
        if (name.startsWith(ACTION_PREFIX)) {
          key = name.substring(len);
        } else if (actions != null) {
          for (int j = 0; j < actions.length; ++j) {
            if (name.equals(actions[j])) {
              key = name;
              break;
            }
          }
        }
        if (key != null) {
          // The table is created only when some action exists, so a controller without actions
          // leaves it null and invokeAction rejects every call.
          if (controllerMethods == null) {
            controllerMethods = new Hashtable(methods.length + 1, 1.0f);
          }
          controllerMethods.put(key, methods[i]);
        }
      }
    }
  }

  public String getType() {
    return model.getType();
  }

  public String getId() {
    return model.getId();
  }

  protected void fillDefaultProperties(Dictionary props) {
    props.put("mbs.control.id", getId());
    props.put("mbs.control.type", getType());
  }

  public void release() {
    unregisterService();

    if (controller != null) {
      try {
        // A missing or failing release method on the controller is ignored, since everything
        // thrown here is swallowed.
        Method meth = controller.getClass().getMethod("release");
        if (meth !=  null) {
          meth.invoke(controller);
        }
      } catch (Throwable t) {
      }
      controller = null;
    }
    if (model != null) {
      model.release();
      model = null;
    }
  }

  public Object invokeAction(String actionId, Object args) throws Exception {
    Object[] methArgs = null;
    if (controllerMethods != null) {
      // Dotted ids map onto method names: "power.on" is looked up as "power_on", which matches a
      // method "_cu_power_on".
      if (actionId.indexOf('.') != -1) {
        actionId = actionId.replace('.', '_');
      }

      final Method meth = (Method)controllerMethods.get(actionId);
      if (meth == null) {
        throw new IllegalArgumentException(NLS.fmt("{0} defined in controller or name of public method {1} not returned by ControlUnitController.getActions().", "No public method " + ACTION_PREFIX + actionId, actionId));
      }
      if (CHECK_INPUT) {
        checkActionInputArguments(actionId, args);
      }
      boolean withModel = isModelExpected(meth);
      if (args != null) {
        Class inputType = args.getClass();
        // An array of objects is spread over the parameters, while a primitive array or a single
        // object becomes one argument. For example, args {"x", 1} for _cu_set(ControlUnitModel,
        // String, Integer) become {model, "x", 1}.
        if (inputType.isArray() && !inputType.getComponentType().isPrimitive()) {
          Object[] methInputs = (Object[])args;
          if (withModel) {
            methArgs = new Object[methInputs.length + 1];
            methArgs[0] = model;
            System.arraycopy(methInputs, 0, methArgs, 1, methInputs.length);
          } else {
            methArgs = methInputs;
          }
        } else {
          methArgs = (withModel ? new Object[]{model, args} : new Object[]{args});
        }
      } else if (withModel) {
        methArgs = new Object[]{model};
      }
      try {
        return meth.invoke(controller, methArgs);
      } catch (InvocationTargetException e) {
        Throwable t = e.getTargetException();
        // Exceptions thrown by the action reach the caller unwrapped, while Errors stay wrapped in
        // the InvocationTargetException.
        throw (t instanceof Exception ? (Exception)t : e);
      }
    } else {
      throw new IllegalArgumentException("No actions defined in controller");
    }
  }
  private boolean isModelExpected(Method meth) {
    // The model is passed first only when the first parameter type accepts the model's runtime
    // class.
    Class[] params = meth.getParameterTypes();
    return (params.length > 0 && params[0].isAssignableFrom(model.getClass()));
  }
  protected void checkActionInputArguments(String action, Object args) {
    // no checking by default; subclasses may override
  }

  public Object queryStateVariable(String name) {
    return model.queryStateVariable(name);
  }

  public void setControlUnitCallback(CUAdminCallback callback) {
    model.setControlUnitCallback(callback);
  }
}
