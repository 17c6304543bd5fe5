/*
 * Registers a DefaultControlUnit and a DefaultControlUnitFactory in the shared Felix framework. It
 * checks their lookup properties (mbs.control.id and mbs.control.type for the unit,
 * mbs.control.type for the factory), the re-registration of a unit that is already registered, and
 * unregistration.
 */
package org.welnetra.services.cu.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.welnetra.services.cu.spi.ControlUnitFactory;
import org.welnetra.services.cu.spi.ManagedControlUnit;

public class ServiceObjectTest {
  @Test
  public void publishesUnitsAndFactoriesAsServices() throws Exception {
    BundleContext bc = TestSupport.context();
    DefaultControlUnit unit = new DefaultControlUnit(new DefaultControlUnitModel("type", "id"), null);
    DefaultControlUnitFactory factory = new DefaultControlUnitFactory("type");
    unit.registerService(bc, null);
    factory.registerService(bc, null);
    String unitFilter = "(&(mbs.control.id=id)(mbs.control.type=type))";
    ServiceReference ref = bc.getServiceReferences(ManagedControlUnit.class.getName(), unitFilter)[0];
    assertSame(unit, bc.getService(ref));
    assertSame(factory, bc.getService(bc.getServiceReferences(ControlUnitFactory.class.getName(), "(mbs.control.type=type)")[0]));

    Hashtable props = new Hashtable();
    props.put("extra", "1");
    // Registering again while registered updates the same registration, so the reference taken
    // before sees extra. The later call with null keeps both extra and the id.
    unit.registerService(bc, props);
    unit.registerService(bc, null);
    assertEquals("1", ref.getProperty("extra"));
    assertEquals("id", ref.getProperty("mbs.control.id"));

    // A second unregisterService must not throw.
    unit.unregisterService();
    unit.unregisterService();
    factory.unregisterService();
    assertNull(bc.getServiceReferences(ManagedControlUnit.class.getName(), unitFilter));
    // null means no factory is left registered; later tests in the same framework rely on this.
    assertNull(bc.getServiceReferences(ControlUnitFactory.class.getName(), null));
  }
}
