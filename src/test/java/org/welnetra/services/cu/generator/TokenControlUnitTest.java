/*
 * Drives TokenControlUnit's check, lock and unlock actions with an id and a priority and checks
 * the tokenId and priority state variables. It then checks expiry through a RecordingTimer. The
 * Timer and the expiration are static, so they are restored after each test.
 */
package org.welnetra.services.cu.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.welnetra.services.cu.generator.TestSupport.assertRefused;

import org.junit.After;
import org.junit.Test;

public class TokenControlUnitTest {
  private final TokenControlUnit unit = new TokenControlUnit(new DefaultControlUnitModel("token", "t1"), null);

  @After
  public void resetStatics() {
    TokenControlUnit.setTimer(null);
    TokenControlUnit.setTokenExpiration(TokenControlUnit.TOKEN_EXPIRATION_VALUE);
  }

  private Object call(String action, String id, int priority) throws Exception {
    return unit.invokeAction(action, new Object[] {id, new Integer(priority)});
  }

  private void assertHolder(String id, Integer priority) {
    assertEquals(id, unit.queryStateVariable(TokenControlUnit.SVAR_TOKEN_ID));
    assertEquals(priority, unit.queryStateVariable(TokenControlUnit.SVAR_TOKEN_PRIORITY));
  }

  @Test
  public void locksForFreeSameHolderOrStrictlyHigherPriority() throws Exception {
    // A free token holds the empty id with MIN_PRIORITY.
    assertHolder("", TokenControlUnit.MIN_PRIORITY);
    assertEquals(Boolean.TRUE, call("check", "a", 5));
    call("lock", "a", 5);
    assertHolder("a", 5);
    // Trace: b at the same priority 5 is refused. Holder a may lock again at the lower priority 1,
    // after which b at 2 takes the token. a cannot unlock b's token at equal priority 2, while b
    // unlocks its own token even at priority 0.
    assertEquals(Boolean.FALSE, call("check", "b", 5));
    assertRefused(() -> call("lock", "b", 5), "Low priority");
    call("lock", "a", 1);
    call("lock", "b", 2);
    assertHolder("b", 2);
    assertRefused(() -> call("unlock", "a", 2), "Low priority");
    call("unlock", "b", 0);
    assertHolder("", TokenControlUnit.MIN_PRIORITY);
  }

  @Test
  public void lockExpiresThroughTheTimerOnlyAfterItsDeadline() throws Exception {
    TestSupport.RecordingTimer timer = new TestSupport.RecordingTimer();
    TokenControlUnit.setTimer(timer);
    TokenControlUnit.setTokenExpiration(1000);
    call("lock", "a", 5);
    assertSame(unit, timer.listener);
    assertEquals(1000, timer.delay);
    // With a 1000 ms expiration, firing the event right away leaves the holder unchanged, so a
    // timer call before the deadline does not free the token.
    unit.timer(timer.event);
    assertHolder("a", 5);

    call("unlock", "a", 5);
    // Unlocking cancels the pending call through removeListener.
    assertNull(timer.listener);

    TokenControlUnit.setTokenExpiration(1);
    call("lock", "a", 5);
    // With a 1 ms expiration the deadline has passed by now: a different event number is ignored,
    // and the recorded event frees the token.
    unit.timer(timer.event + 1);
    assertHolder("a", 5);
    unit.timer(timer.event);
    assertHolder("", TokenControlUnit.MIN_PRIORITY);
  }
}
