/*
 * Checks DefaultControlUnitFactory's bookkeeping of units by id: listing, which gives null rather
 * than an empty array when empty, lookup, forwarding of actions and state queries to the unit with
 * that id, and the created and destroyed events sent to the callback.
 */
package org.welnetra.services.cu.generator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import static org.welnetra.services.cu.generator.TestSupport.assertRefused;

import java.util.Arrays;

import org.junit.Test;

public class DefaultControlUnitFactoryTest {
  private final DefaultControlUnitFactory factory = new DefaultControlUnitFactory("token");
  private final TestSupport.RecordingCallback callback = new TestSupport.RecordingCallback();
  private final TokenControlUnit unit = new TokenControlUnit(new DefaultControlUnitModel("token", "t1"), null);

  @Test
  public void addsListsAndServesUnitsById() throws Exception {
    assertNull(factory.listControlUnits());
    factory.setControlUnitCallback(callback);
    factory.addControlUnit(unit);
    assertArrayEquals(new String[] {"t1"}, factory.listControlUnits());
    assertSame(unit, factory.getControlUnit("t1"));
    factory.invokeAction("t1", "lock", new Object[] {"a", new Integer(1)});
    assertEquals("a", factory.queryStateVariable("t1", "tokenId"));
    factory.removeControlUnit(unit);
    assertNull(factory.listControlUnits());
    // "1 token t1" is the created event from the add and "2 token t1" the destroyed event from the
    // removal; the create is seen only because the callback was set first.
    assertEquals(Arrays.asList("1 token t1", "2 token t1"), callback.events);
  }

  @Test
  public void refusesDuplicateAndUnknownIds() throws Exception {
    factory.addControlUnit(unit);
    TokenControlUnit twin = new TokenControlUnit(new DefaultControlUnitModel("token", "t1"), null);
    // The twin has the same id but is a different object: adding it is refused, and removing it is
    // refused too, so removal by object goes by identity.
    assertRefused(() -> factory.addControlUnit(twin), "Such control unit already provided by factory");
    assertRefused(() -> factory.removeControlUnit(twin), "Control unit not provided by factory");
    assertSame(unit, factory.getControlUnit("t1"));
    assertRefused(() -> factory.queryStateVariable("t2", "tokenId"), "No control unit: t2");
    factory.setControlUnitCallback(callback);
    factory.removeControlUnit("t1");
    assertRefused(() -> factory.removeControlUnit("t1"), "Control unit not provided by factory");
    // Only the destroyed event is recorded, because the callback was set after the add.
    assertEquals(Arrays.asList("2 token t1"), callback.events);
  }
}
