// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;

/** A naming family ordered by the positions of its elements. */
public interface PositioningNamingFamily<E extends BasicElement> extends NamingFamily<E> {
}
