// Stand-in for the platform's control unit API, which no registry serves: only what this project calls or implements.
package org.welnetra.services.cu.spi;

import org.welnetra.services.cu.ControlUnit;

public interface ManagedControlUnit extends ControlUnit {
  void setControlUnitCallback(CUAdminCallback callback);

  void release();
}
