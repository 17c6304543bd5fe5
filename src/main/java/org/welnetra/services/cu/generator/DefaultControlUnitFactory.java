/*
 * Keeps a table of control units keyed by their ids and serves them as a ControlUnitFactory
 * service for one type. Subclasses add and remove units through the protected methods, which also
 * report creation (event 1) and destruction (event 2) to the callback. Queries and action calls
 * from outside are routed by id through findControlUnit to the stored unit. The callback must be
 * set before units are added for those events to be sent, and it must also implement
 * ControlUnitListener.
 */
package org.welnetra.services.cu.generator;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cu.ControlUnitListener;
import org.welnetra.services.cu.spi.CUAdminCallback;
import org.welnetra.services.cu.spi.ControlUnitFactory;

public class DefaultControlUnitFactory extends ServiceObject implements ControlUnitFactory {
  protected String type;
  protected CUAdminCallback callback;

  private Hashtable controlUnits;

  public DefaultControlUnitFactory(String type) {
    super(ControlUnitFactory.class);
    this.type = type;
    controlUnits = new Hashtable(5);
  }

  public void setControlUnitCallback(CUAdminCallback callback) {
    this.callback = callback;
  }

  public String[] listControlUnits() {
    String result[] = null;
    // Locking the table itself blocks its own synchronized put and remove, so the size and the
    // keys read below stay consistent. An empty table yields null, not an empty array.
    synchronized (controlUnits) {
      int len = controlUnits.size();
      if (len > 0) {
        result = new String[len];
        Enumeration enumeration = controlUnits.keys();
        for (int i = 0; i < len; ++i) {
          result[i] = (String)enumeration.nextElement();
        }
      }
    }
    return result;
  }
  public String getType() {
    return type;
  }
  public ControlUnit getControlUnit(String controlUid) {
    return (ControlUnit)controlUnits.get(controlUid);
  }
  public String[] getParentTypes(String controlUnitType) {
    return null;
  }
  public String[] getParents(String controlUnitType, String controlUnitId) throws IllegalArgumentException {
    return null;
  }
  public String[] getControlUnits(String controlUnitType, String parentId) {
    return null;
  }
  public Object queryStateVariable(String controlUid, String name) {
    return findControlUnit(controlUid).queryStateVariable(name);
  }
  public Object invokeAction(String controlUid, String actionName, Object inputData) throws Exception {
    return findControlUnit(controlUid).invokeAction(actionName, inputData);
  }
  public String createControlUnit(String controlUnitType, Object initData) {
    return null;
  }
  public void destroyControlUnit(String controlUnitId) {
  }
  public String[] findControlUnits(String controlUnitType, Object filter) {
    return null;
  }

  protected ControlUnit findControlUnit(String controlId) {
    ControlUnit cu = getControlUnit(controlId);
    if (cu == null) {
      // An unknown id, including one already removed, ends the call with IllegalArgumentException
      // rather than returning null.
      throw new IllegalArgumentException("No control unit: " + controlId);
    }
    return cu;
  }

  protected void addControlUnit(ControlUnit cu) {
    String controlId = cu.getId();
    // A duplicate id is rejected before anything is stored, so the existing unit stays and no
    // event is sent.
    if (controlUnits.containsKey(controlId)) {
      throw new IllegalArgumentException("Such control unit already provided by factory");
    } else {
      controlUnits.put(controlId, cu);
    }
    if (callback != null) {
      // 1: control unit created
      ((ControlUnitListener)callback).controlUnitEvent(1, type, controlId);
    }
  }
  protected void removeControlUnit(ControlUnit cu) {
    String controlId = cu.getId();
    Object o = controlUnits.remove(controlId);
    if (o == cu) {
      if (callback != null) {
        // 2: control unit destroyed
        ((ControlUnitListener)callback).controlUnitEvent(2, type, controlId);
      }
    } else {
      // Another unit stored under the same id is put back before failing: with A held as "x",
      // removing B whose id is also "x" leaves A in place.
      if (o != null) {
        controlUnits.put(controlId, o);
      }
      throw new IllegalArgumentException("Control unit not provided by factory");
    }
  }
  protected void removeControlUnit(String controlId) {
    Object o = controlUnits.remove(controlId);
    if (o != null) {
      if (callback != null) {
        // 2: control unit destroyed
        ((ControlUnitListener)callback).controlUnitEvent(2, type, controlId);
      }
    } else {
      throw new IllegalArgumentException("Control unit not provided by factory");
    }
  }

  protected void fillDefaultProperties(Dictionary props) {
    props.put("mbs.control.type", getType());
  }
}
