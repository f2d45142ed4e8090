// Stand-in of the host's API, written from this project's callers.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

/** An empty cell of a form's grid that takes up the space its size policy lets it grow into. */
public class Spacer extends JComponent {
}
