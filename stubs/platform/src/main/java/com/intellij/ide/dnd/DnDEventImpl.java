// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.dnd;

import java.awt.datatransfer.DataFlavor;

/** A drag inside the IDE; its transferable carries the dragged objects as an {@code Object[]}. */
public class DnDEventImpl {
  public static final DataFlavor ourDataFlavor = new DataFlavor(Object[].class, "IDE drag objects");
}
