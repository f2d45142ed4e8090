// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A dialog built from a center and a south panel. The stand-in host has no windows: the dialog
 * builds its content panel and keeps its title, size and exit code; show() opens nothing.
 */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  public static final int CLOSE_EXIT_CODE = CANCEL_EXIT_CODE;

  private final Disposable myDisposable = Disposer.newDisposable();
  private final JPanel myContentPanel = new JPanel(new BorderLayout());
  private String myTitle;
  private boolean myModal = true;
  private int myExitCode = -1;
  private Point myLocation;

  /**
   * The project is ignored here, unlike IntelliJ, which uses it to place the dialog.
   */
  protected DialogWrapper(Project project) {
  }

  /** Builds the content from the panels. */
  protected void init() {
    JComponent center = createCenterPanel();
    if (center != null) myContentPanel.add(center, BorderLayout.CENTER);
    JComponent south = createSouthPanel();
    if (south != null) myContentPanel.add(south, BorderLayout.SOUTH);
    Border border = createContentPaneBorder();
    if (border != null) myContentPanel.setBorder(border);
  }

  protected abstract JComponent createCenterPanel();

  protected JComponent createSouthPanel() {
    return null;
  }

  protected Border createContentPaneBorder() {
    return null;
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  public JComponent getContentPanel() {
    return myContentPanel;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }

  public void setModal(boolean modal) {
    myModal = modal;
  }

  public boolean isModal() {
    return myModal;
  }

  public Disposable getDisposable() {
    return myDisposable;
  }

  public void show() {
  }

  /** Shows the dialog; true when it was closed with OK. */
  public boolean showAndGet() {
    // Nothing closes the dialog during show() here, so this is true only if close(OK_EXIT_CODE)
    // was called before.
    show();
    return getExitCode() == OK_EXIT_CODE;
  }

  public Dimension getPreferredSize() {
    return myContentPanel.getPreferredSize();
  }

  public void setSize(int width, int height) {
    myContentPanel.setSize(width, height);
  }

  public void setLocation(Point location) {
    myLocation = location;
  }

  public void validate() {
    myContentPanel.validate();
  }

  public int getExitCode() {
    return myExitCode;
  }

  /** Closes the dialog with the exit code and disposes it. */
  public final void close(int exitCode) {
    if (myExitCode != -1) return;
    myExitCode = exitCode;
    dispose();
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  protected void dispose() {
    Disposer.dispose(myDisposable);
  }
}
