// Stand-in for the platform's control unit API, which no registry serves: only what this project calls or implements.
package org.welnetra.services.cu.spi;

import org.welnetra.services.cu.ControlUnit;

public interface ControlUnitFactory {
  void setControlUnitCallback(CUAdminCallback callback);

  String[] listControlUnits();

  String getType();

  ControlUnit getControlUnit(String controlUid);

  String[] getParentTypes(String controlUnitType);

  String[] getParents(String controlUnitType, String controlUnitId) throws IllegalArgumentException;

  String[] getControlUnits(String controlUnitType, String parentId);

  Object queryStateVariable(String controlUid, String name);

  Object invokeAction(String controlUid, String actionName, Object inputData) throws Exception;

  String createControlUnit(String controlUnitType, Object initData);

  void destroyControlUnit(String controlUnitId);

  String[] findControlUnits(String controlUnitType, Object filter);
}
