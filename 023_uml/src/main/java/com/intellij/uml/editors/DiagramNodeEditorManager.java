/*
 * Keeps one shared record of the node cell editor currently open on a diagram, and of the list
 * inside that editor's component tree. setCurrentCellEditor finds the list, selects its first row
 * and moves focus to it. It also adds an Escape handler that calls stopEditing, which ends the
 * edit and returns focus to the diagram canvas. While an editor is open, getCurrentValue and
 * getData read the list's selected row, so actions see the highlighted member as a PSI element or
 * as a navigation target.
 */
package com.intellij.uml.editors;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.components.DiagramNodeBodyComponent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.graph.view.NodeCellEditor;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JList;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only the single INSTANCE exists, because the constructor is private, so one editor and one list
 * are tracked at a time across all diagrams.
 */
public final class DiagramNodeEditorManager implements DataProvider{
  private static final DiagramNodeEditorManager INSTANCE = new DiagramNodeEditorManager();

  /**
   * The list is located inside currentCellEditor's component; getCurrentValue and getData read
   * their selection from it.
   */
  private JList currentContainer;
  private DiagramNodeCellEditor currentCellEditor;

  private DiagramNodeEditorManager() {
  }

  public static DiagramNodeEditorManager getInstance() {
    return INSTANCE;
  }

  public NodeCellEditor getCurrentCellEditor() {
    return currentCellEditor;
  }

  public void setCurrentCellEditor(@Nullable final AbstractCellEditor abstractCellEditor, @NotNull final DiagramBuilder builder) {
    // Any editor that is not a DiagramNodeCellEditor, including null, clears both fields, so the
    // container lookup below yields null and no listener is added.
    if (abstractCellEditor instanceof DiagramNodeCellEditor) {
      currentCellEditor = (DiagramNodeCellEditor)abstractCellEditor;
    }
    else {
      currentCellEditor = null;
      currentContainer = null;
    }
    // The lookup depends on currentCellEditor, so it has to run after the branch above has set or
    // cleared it.
    currentContainer = getCurrentContainer();
    if (currentContainer != null) {
      currentContainer.addKeyListener(new KeyAdapter() {
        @Override
        public void keyPressed(final KeyEvent e) {
          // Escape ends the edit through stopEditing with the builder captured here, which also
          // gives focus back to the canvas.
          if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            stopEditing(builder);
          }
        }
      });
      // Preselecting row 0 means getCurrentValue and getData have a value as soon as the editor
      // opens.
      currentContainer.setSelectedIndex(0);
      IdeFocusManager.getInstance(builder.getProject()).requestFocus(currentContainer, true);
    }
  }

  @Nullable
  private JList getCurrentContainer() {
    if (currentCellEditor != null) {
      return findComponent(currentCellEditor.getEditor(), DiagramNodeBodyComponent.class);
    }
    return null;
  }

  @Nullable
  public Object getData(@NotNull @NonNls String dataId) {
    final Object value = getCurrentValue();
    if (value == null) return null;
    // A PSI element is returned only if it is physical, meaning it comes from a real file.
    // Selected values of other kinds give null for every key.
    if (CommonDataKeys.PSI_ELEMENT.is(dataId) && value instanceof PsiElement && ((PsiElement)value).isPhysical()) return value;
    if (CommonDataKeys.NAVIGATABLE_ARRAY.is(dataId) && value instanceof Navigatable) return new Navigatable[]{(Navigatable)value};
    return null;
  }

  public Object getCurrentValue() {
    final JList editor = currentContainer;
    return editor == null ? null : editor.getSelectedValue();
  }

  @Nullable
  private static <T extends JComponent> T findComponent(JComponent component, Class<T> aClass) {
    // Matching uses the exact runtime class, so subclasses of aClass are not found. A null
    // component simply ends that branch with null.
    if (component == null || component.getClass() == aClass) {
      //noinspection unchecked
      return (T)component;
    }
    // The search is depth-first over child components and returns the first match.
    for (Component childComponent : component.getComponents()) {
      if (childComponent instanceof JComponent) {
        final T t = findComponent((JComponent)childComponent, aClass);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }

  public void stopEditing(final DiagramBuilder builder) {
    if (currentCellEditor != null) {
      currentCellEditor.stopCellEditing();
    }
    // Focus goes to the canvas even when no editor was open, so calling this method is harmless in
    // that case.
    final JComponent canvas = builder.getView().getCanvasComponent();
    IdeFocusManager.getInstance(builder.getProject()).requestFocus(canvas, true);
  }
}
