/*
 * Checks DefaultControlUnitModel's state variables: what updateSV returns and reports to the
 * callback, the list variable under mbs.control.var.list_sv, and the clearing done by reset and
 * release.
 */
package org.welnetra.services.cu.generator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DefaultControlUnitModelTest {
  private static final String LIST = "mbs.control.var.list_sv";

  private final DefaultControlUnitModel model = new DefaultControlUnitModel("type", "id");
  private final TestSupport.RecordingCallback callback = new TestSupport.RecordingCallback();

  @Test
  public void updateSVStoresAndReportsChanges() {
    // Asserted outcomes: with no callback set, updateSV returns false. With one set, a new value
    // returns true and is reported, and the same value again returns false. Setting null returns
    // true, keeps "2" and reports a=2 a second time. Setting null on a variable that was never set
    // returns false.
    assertFalse(model.updateSV("a", "1"));
    model.setControlUnitCallback(callback);
    assertTrue(model.updateSV("a", "2"));
    assertFalse(model.updateSV("a", "2"));
    assertTrue(model.updateSV("a", null));
    assertFalse(model.updateSV("b", null));
    assertEquals("2", model.queryStateVariable("a"));
    assertNull(model.queryStateVariable("b"));
    assertEquals(Arrays.asList("type id a=2", "type id a=2"), callback.events);
  }

  @Test
  public void listsStateVariablesWithoutItsOwnKey() {
    // A fresh model lists no variables. The list only takes in a and b after
    // updateStateVariableList, and never includes its own key; the list is sorted because its
    // order is not fixed.
    assertArrayEquals(new String[0], (String[])model.queryStateVariable(LIST));
    model.updateSV("a", "1");
    model.updateSV("b", "2");
    model.updateStateVariableList();
    String[] list = (String[])model.queryStateVariable(LIST);
    Arrays.sort(list);
    assertArrayEquals(new String[] {"a", "b"}, list);
  }

  @Test
  public void resetAndReleaseClearTheValues() throws Exception {
    model.updateSV("a", "1");
    model.reset();
    assertNull(model.queryStateVariable("a"));
    // reset also removes the list variable itself, so it reads null, not an empty array.
    assertNull(model.queryStateVariable(LIST));
    model.updateSV("a", "1");
    model.release();
    assertNull(model.queryStateVariable("a"));
  }
}
