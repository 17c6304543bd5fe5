// Stand-in for the platform's control unit API, which no registry serves: only what this project calls or implements.
package org.welnetra.services.cu;

public interface StateVariableListener {
  void stateVariableChanged(String controlUnitType, String controlUnitId, String name, Object value);
}
