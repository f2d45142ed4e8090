// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.swing.Icon;

/** Something that has an icon. */
public interface Iconable {
  int ICON_FLAG_VISIBILITY = 0x0001;
  int ICON_FLAG_READ_STATUS = 0x0002;

  @Retention(RetentionPolicy.SOURCE)
  @interface IconFlags {
  }

  Icon getIcon(@IconFlags int flags);
}
