package org.welnetra.services.cu.generator;

import java.util.Enumeration;
import java.util.Hashtable;

import org.welnetra.services.cu.StateVariableListener;
import org.welnetra.services.cu.spi.CUAdminCallback;

/**
 * Default control unit model. Manages the values of the state variables and the
 * generation of state variable events, which are reported to the callback
 * object.
 *
 */
public class DefaultControlUnitModel implements ControlUnitModel {

  /**
   * The control unit instance identifier
   */
  protected String id;

  /**
   * The control unit type
   */
  protected String type;

  /**
   * The states variable values
   */
  protected Hashtable stateVarValues;

  /**
   * When events are sent, this is cast to StateVariableListener.
   */
  protected CUAdminCallback callback;

  /**
   * The basic constructor
   *
   * @param type the control unit's type
   * @param id the control unit's instance identifier
   */
  public DefaultControlUnitModel(String type, String id) {
    this.type = type;
    this.id = id;

    // The field is still null here, so a new table is created. A subclass overriding
    // getModelInitValues can seed values, though its own fields are not yet initialized at this
    // point. The list is then built from those values.
    stateVarValues = getModelInitValues(stateVarValues);
    updateStateVariableList();
  }

  /**
   * Updates the list of the used state variables, stored under the
   * "mbs.control.var.list_sv" key.
   * Should be called by the DefaultControlUnitModel subclasses while adding
   * state variable by invoking the method updateSV
   * @see #updateSV
   */
  protected void updateStateVariableList() {
    // The list excludes its own key. For {a, b, list_sv}, len is 2 and the list is {a, b}. i
    // advances only for other keys.
    int len = stateVarValues.size();
    if (stateVarValues.containsKey("mbs.control.var.list_sv")) {
      --len;
    }
    String[] list = new String[len];
    Enumeration keys = stateVarValues.keys();
    for (int i = 0; i < list.length; ) {
      String key = (String)keys.nextElement();
      if (!"mbs.control.var.list_sv".equals(key)) {
        list[i++] = key;
      }
    }
    stateVarValues.put("mbs.control.var.list_sv", list);
  }

  /**
   * Updates the internal value for a state variable. If the value was changed
   * the change event will be sent to the callback object.
   *
   * @param name given state variable name
   * @param value new value of the given state variable. If <code>null</code>,
   *        the currently stored value is reported.
   * @return <code>true</code> if the change event was sent,
   *         <code>false</code> otherwise.
   * @see #setControlUnitCallback
   * @see #getControlUnitCallback
   */
  public boolean updateSV(String name, Object value) {
    // For a null value, oldValue stays null, so any non-null stored value is reported as changed.
    // Putting an equal value reports nothing. The variable list is not updated here.
    Object oldValue = null;
    if (value != null) {
      oldValue = stateVarValues.put(name, value);
    } else {
      value = stateVarValues.get(name);
    }
    if (!areEqual(value, oldValue) && callback != null) {
      ((StateVariableListener)callback).stateVariableChanged(type, id, name, value);
      return true;
    }
    return false;
  }

  /**
   * Returns the stored value of the given state variable.
   *
   * @param name the name of the state variable
   * @return the value, or <code>null</code> if there is none
   * @see org.welnetra.services.cu.spi.ManagedControlUnit#queryStateVariable
   */
  public Object queryStateVariable(String name) throws IllegalArgumentException {
    // Returns null for unknown names instead of throwing.
    return stateVarValues.get(name);
  }

  /**
   * Returns current version of unique identifier of the model.
   * @return id of the model.
   */
  public String getId() {
    return id;
  }

  /**
   * Returns the type of the model.
   * @return model type.
   */
  public String getType() {
    return type;
  }

  /**
   * Resets the model.
   */
  public void reset() throws Exception {
    // Clears the same table in place, including the list entry, which is not rebuilt here. No
    // events are sent.
    stateVarValues = getModelInitValues(stateVarValues);
  }

  /**
   * Clears the values of all state variables maintained by the model storing
   * them in the specified map.
   * @param modelMap map used for storage of the model states. If the map is
   *        <code>null</code>, a new map is created; otherwise the specified
   *        map is cleared and re-used.
   * @return map used for storage of the model states
   */
  protected Hashtable getModelInitValues(Hashtable modelMap) {
    if (modelMap == null) {
      modelMap = new Hashtable(10);
    } else {
      modelMap.clear();
    }
    return modelMap;
  }

  /**
   * Releases the model by clearing the state variable values.
   *
   */
  public void release() {
    if (stateVarValues != null) {
      stateVarValues.clear();
    }
  }

  /**
   * Sets the callback to the adminsitrative piece of the Control Unit
   * implementation.
   *
   * @param callback the Control Unit callback to be set.
   */
  public void setControlUnitCallback(CUAdminCallback callback) {
    this.callback = callback;
  }

  /**
   * @return the Control Unit callback
   */
  public CUAdminCallback getControlUnitCallback() {
    return callback;
  }

  /**
   * Returns true if the objects are equal, otherwise returns false
   *
   * @param o1 the first object
   * @param o2 the second object
   * @return true if the objects are equal, otherwise returns false
   */
  static boolean areEqual(Object o1, Object o2) {
    // Null-safe: two nulls are equal, and a null never equals a non-null.
    return o1 == o2 || o1 != null && o1.equals(o2);
  }
}
