// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.components;

import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/** A list of the given items. */
public class JBList<E> extends JList<E> {
  public JBList(Collection<? extends E> items) {
    super(new DefaultListModel<>());
    ((DefaultListModel<E>)getModel()).addAll(items);
  }
}
