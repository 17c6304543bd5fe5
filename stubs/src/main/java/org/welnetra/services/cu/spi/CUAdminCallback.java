// Stand-in for the platform's control unit API, which no registry serves: only what this project calls or implements.
package org.welnetra.services.cu.spi;

/** Handed in by the control unit admin; also a StateVariableListener and a ControlUnitListener. */
public interface CUAdminCallback {
}
