// Stand-in for the platform's control unit API, which no registry serves: only what this project calls or implements.
package org.welnetra.services.cu;

public interface ControlUnitListener {
  /** @param event 1 when the unit was created, 2 when it was destroyed */
  void controlUnitEvent(int event, String controlUnitType, String controlUnitId);
}
