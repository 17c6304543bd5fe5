package org.welnetra.services.cu.generator;

import org.welnetra.services.cu.spi.CUAdminCallback;

/**
 * This interface defines the contract between the control unit container and
 * the corresponding model. The model manages the values of the state variables,
 * generates state variable events and provides the current state of a wrapped
 * model through calls to callback object.
 *
 */
public interface ControlUnitModel {

  /**
   * Updates the state variable value and if changed generates corresponding
   * event.
   *
   * @param name state variable name
   * @param value if not <code>null</code>, the new value of the state variable,
   *        otherwise the value is fetched from the model.
   * @return true if the value was changed, false otherwise
   */
  boolean updateSV(String name, Object value);

  /**
   * Returns the state variable value obtained from the model callback.
   *
   * @param name the name of the state variable
   * @return the value, which cannot be <code>null</code>
   * @throws IllegalArgumentException if the state variable is not supported by
   *         the model.
   * @see org.welnetra.services.cu.spi.ManagedControlUnit#queryStateVariable
   */
  Object queryStateVariable(String name) throws IllegalArgumentException;

  /**
   * Returns current version of unique identifier of the model.
   *
   * @return id of the model.
   */
  String getId();

  /**
   * Get the type of the model
   *
   * @return model type.
   */
  String getType();

  /**
   * Resets the model.
   *
   */
  void reset() throws Exception;

  /**
   * Releases the model by stopping of running activities of the model.
   *
   */
  void release();

  /**
   * Sets the callback to the adminsitrative piece of the Control Unit
   * implementation.
   *
   * @param callback the Control Unit callback to be set.
   */
  void setControlUnitCallback(CUAdminCallback callback);

  /**
   * @return the Control Unit callback
   */
  CUAdminCallback getControlUnitCallback();
}
