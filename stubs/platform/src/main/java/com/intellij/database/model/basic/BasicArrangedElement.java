// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A model element with a position among its siblings (a column, an argument). */
public interface BasicArrangedElement extends BasicModElement {
  short getPosition();

  void setPosition(short position);
}
