// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicModElement;

/** A naming family ordered by the positions of its elements (the columns of a table). */
public interface ModPositioningNamingFamily<E extends BasicModElement> extends ModNamingFamily<E>, PositioningNamingFamily<E> {
}
