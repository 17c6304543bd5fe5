/*
 * Checks how DefaultControlUnit maps action names to controller methods. A plain public method is
 * used only when getActions lists it; otherwise the name goes to a _cu_ method, with a dot turned
 * into an underscore. A method whose first parameter is a ControlUnitModel gets the unit's model
 * there. Exceptions from the controller come back unwrapped only when they are Exceptions. release
 * must reach both the controller and the model.
 */
package org.welnetra.services.cu.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.welnetra.services.cu.generator.TestSupport.assertRefused;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

public class DefaultControlUnitTest {
  public static class Controller implements ControlUnitController {
    public boolean released;

    public String[] getActions() {
      return new String[] {"listed"};
    }

    public String listed() {
      return "listed";
    }

    public String _cu_withModel(ControlUnitModel model, String suffix) {
      return model.getId() + suffix;
    }

    public String _cu_dotted_name(String text, Integer number) {
      return text + number;
    }

    public void _cu_fail(String kind) throws IOException {
      if (kind.equals("exception")) {
        throw new IOException(kind);
      }
      throw new AssertionError(kind);
    }

    public void release() {
      released = true;
    }
  }

  private final DefaultControlUnitModel model = new DefaultControlUnitModel("type", "id");
  private final Controller controller = new Controller();
  private final DefaultControlUnit unit = new DefaultControlUnit(model, controller);

  @Test
  public void invokesControllerActions() throws Exception {
    assertEquals("listed", unit.invokeAction("listed", null));
    // A single input passed bare and the same input wrapped in a one-element array reach the
    // method alike.
    assertEquals("id!", unit.invokeAction("withModel", "!"));
    assertEquals("id?", unit.invokeAction("withModel", new Object[] {"?"}));
    assertEquals("x1", unit.invokeAction("dotted.name", new Object[] {"x", new Integer(1)}));
  }

  @Test
  public void refusesUnknownActionsAndControllersWithout() throws Exception {
    // release is public but neither listed by getActions nor prefixed with _cu_, so it is refused.
    assertRefused(() -> unit.invokeAction("release", null), "No public method _cu_release defined in controller or name of public method release"
        + " not returned by ControlUnitController.getActions().");
    // A plain Object has no getActions, so every action is refused with this message.
    DefaultControlUnit withoutActions = new DefaultControlUnit(model, new Object());
    assertRefused(() -> withoutActions.invokeAction("listed", null), "No actions defined in controller");
  }

  @Test
  public void unwrapsOnlyTheControllersExceptions() throws Exception {
    // A checked exception from the controller reaches the caller as itself; an Error stays wrapped
    // in InvocationTargetException.
    try {
      unit.invokeAction("fail", "exception");
      fail();
    } catch (IOException e) {
      assertEquals("exception", e.getMessage());
    }
    try {
      unit.invokeAction("fail", "error");
      fail();
    } catch (InvocationTargetException e) {
      assertTrue(e.getTargetException() instanceof AssertionError);
    }
  }

  @Test
  public void releaseReleasesControllerAndModel() {
    // The list variable is present until release, which also clears the model.
    assertNotNull(model.queryStateVariable("mbs.control.var.list_sv"));
    unit.release();
    assertTrue(controller.released);
    assertNull(model.queryStateVariable("mbs.control.var.list_sv"));
  }
}
