/*
 * Adds a lock token to a control unit: one holder id with a priority, mirrored into the model's
 * tokenId and tokenPriority state variables. lock, unlock and check can be called directly or
 * through the "check", "lock" and "unlock" actions. A lock expires through the shared static
 * timer, whose callback clears the token once the recorded deadline has passed. The timer and the
 * expiration are shared by all instances and set through setTimer and setTokenExpiration.
 */
package org.welnetra.services.cu.generator;

import com.zalnoren.util.timer.Timer;
import com.zalnoren.util.timer.TimerListener;

public class TokenControlUnit extends DefaultControlUnit implements TimerListener {

  private static final int TOKEN_EXPIRED_EVENT = 111;

  public static final long TOKEN_EXPIRATION_VALUE = 60000; // one minute, in ms

  private static Timer timer = null;

  private static long tokenExpiration = TOKEN_EXPIRATION_VALUE;

  public static final Integer MIN_PRIORITY = new Integer(Integer.MIN_VALUE);

  public static final String SVAR_TOKEN_ID = "tokenId";
  public static final String SVAR_TOKEN_PRIORITY = "tokenPriority";

  public static final String ACTION_CHECK = "check";
  public static final String ACTION_LOCK = "lock";
  public static final String ACTION_UNLOCK = "unlock";

  /**
   * {@link String String object} storing the token identification key or Id.
   */
  protected String tokenId = "";
  /**
   * {@link Integer Integer object } storing the token priority.
   */
  protected Integer tokenPriority = MIN_PRIORITY;

  private long timeout;

  public TokenControlUnit(ControlUnitModel model, Object controller) {
    super(model, controller);
    model.updateSV(SVAR_TOKEN_ID, tokenId);
    model.updateSV(SVAR_TOKEN_PRIORITY, MIN_PRIORITY);
  }
  public Object invokeAction(String action, Object inputData) throws Exception {
    if (ACTION_CHECK.equals(action)) {
      // Inputs for the three token actions must be an Object array holding a String id followed by
      // an Integer priority.
      Object[] args = (Object[])inputData;
      String id = (String)args[0];
      int priority = ((Integer)args[1]).intValue();
      return (check(id, priority) ? Boolean.TRUE : Boolean.FALSE);
    } else if (ACTION_LOCK.equals(action)) {
      Object[] args = (Object[])inputData;
      String id = (String)args[0];
      Integer priority = (Integer)args[1];
      lock(id, priority);
      return null;
    } else if (ACTION_UNLOCK.equals(action)) {
      Object[] args = (Object[])inputData;
      String id = (String)args[0];
      Integer priority = (Integer)args[1];
      unlock(id, priority);
      return null;
    }
    return super.invokeAction(action, inputData);
  }
  public synchronized boolean check(String id, int priority) {
    // Access is granted when no one holds the token, to the holder itself, or to a strictly higher
    // priority: with the token held by "a" at 5, "b" at 5 is refused and "b" at 6 is granted.
    return (tokenId == null || tokenId.length() == 0 || tokenId.equals(id) || priority > tokenPriority.intValue());
  }
  public synchronized void lock(String id, Integer priority) {
    if (check(id, priority.intValue())) {
      tokenId = id;
      tokenPriority = priority;
      model.updateSV(SVAR_TOKEN_ID, tokenId);
      model.updateSV(SVAR_TOKEN_PRIORITY, tokenPriority);
      if (timer != null && tokenExpiration > 0) {
        // slightly earlier than the timer event, so the expiry check passes
        timeout = System.currentTimeMillis() + tokenExpiration - 20;
        timer.addNotifyListener(this, 5, 0, tokenExpiration, TOKEN_EXPIRED_EVENT);
      }
    } else {
      throw new IllegalArgumentException("Low priority");
    }
  }
  public synchronized void unlock(String id, Integer priority) {
    if (check(id, priority.intValue())) {
      unlock(false);
      if (timer != null) {
        timer.removeListener(this, TOKEN_EXPIRED_EVENT);
      }
      timeout = 0;
    } else {
      throw new IllegalArgumentException("Low priority");
    }
  }
  private synchronized void unlock(boolean checkTimeout) {
    //check for timeout if any
    if (!checkTimeout || timeout <= System.currentTimeMillis()) {
      tokenId = "";
      tokenPriority = MIN_PRIORITY;
      model.updateSV(SVAR_TOKEN_ID, tokenId);
      model.updateSV(SVAR_TOKEN_PRIORITY, MIN_PRIORITY);
    }
  }
  public static void setTimer(Timer t) {
    timer = t;
  }
  public static void setTokenExpiration(long timeout) {
    tokenExpiration = timeout;
    // Zero is kept and stops lock from scheduling any expiry; a negative value falls back to the
    // default.
    if (tokenExpiration < 0) {
      tokenExpiration = TOKEN_EXPIRATION_VALUE;
    }
  }
  public void timer(int eventId) {
    if (eventId == TOKEN_EXPIRED_EVENT) {
      unlock(true);
    }
  }
}
