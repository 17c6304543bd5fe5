package org.welnetra.services.cu.generator;

/**
 * Interface which may be implemented by the controller. Each method of the
 * controller whose name starts with _cu_ is treated as action. If the
 * controller implements this interface, the methods returned by
 * {@link ControlUnitController#getActions()} are treated as actions as well.<br>
 *
 */
public interface ControlUnitController {

  /**
   * Returns array of names of all controller's methods which should be treated
   * as actions.
   * <p>
   * This is optional and if implemented, it is expected to return methodName
   * instead of _cu_methodName in order for the methodName method to be invoked
   * as action.
   *
   * @return array of stings with names of methods invoked on control unit
   *         action.
   */
  String[] getActions();
}
