// Stand-in for the platform's control unit API, which no registry serves: only what this project calls or implements.
package org.welnetra.services.cu;

public interface ControlUnit {
  String getId();

  String getType();

  Object queryStateVariable(String name);

  Object invokeAction(String actionName, Object inputData) throws Exception;
}
