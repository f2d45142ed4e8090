// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import javax.swing.Icon;

/** An icon that can be drawn at another scale. */
public interface ScalableIcon extends Icon {
  float getScale();

  Icon scale(float scaleFactor);
}
