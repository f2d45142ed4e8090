// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

import javax.swing.JPanel;

/** A small panel showing the whole graph of a view. */
public class Overview extends JPanel {
}
