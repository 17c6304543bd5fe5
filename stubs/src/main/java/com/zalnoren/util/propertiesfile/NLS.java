// Stand-in for the platform's utility API, which no registry serves: only what this project calls or implements.
package com.zalnoren.util.propertiesfile;

import java.text.MessageFormat;

public class NLS {
  /** Formats the pattern with java.text.MessageFormat: {0} and {1} stand for the two values. */
  public static String fmt(String pattern, String value0, String value1) {
    return MessageFormat.format(pattern, new Object[] {value0, value1});
  }
}
