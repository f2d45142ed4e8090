/*
 * Diagram action that adds a field to a Java class and files it under the fields category. Its
 * write action first shows a field dialog centered over the diagram canvas, then returns the
 * runnable that dialog supplies once show() has returned.
 */
package com.intellij.uml.java.actions;

import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.core.JavaPsiBundle;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.psi.PsiClass;
import com.intellij.uml.java.JavaUmlCategoryManager;
import com.intellij.uml.java.utils.DiagramJavaBundle;
import com.intellij.util.PlatformIcons;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;

public class NewJavaField extends NewJavaClassElement {
  public NewJavaField() {
    super(JavaPsiBundle.messagePointer("node.field.tooltip"),
          CodeInsightBundle.messagePointer("node.field.tooltip.description"),
          PlatformIcons.FIELD_ICON);
  }

  @Override
  public DiagramCategory getCategory() {
    return JavaUmlCategoryManager.FIELDS;
  }

  @Override
  public Runnable createWriteAction(PsiClass aClass, DiagramBuilder builder) {
    final CreateNewFieldDialog dialog = new CreateNewFieldDialog(aClass);
    final JComponent view = builder.getView().getCanvasComponent();
    final Point location = view.getLocationOnScreen();
    final Dimension dialogSize = dialog.getPreferredSize();
    final Dimension viewSize = view.getSize();
    // Centers on the canvas. For example, an 800x600 canvas at screen point (100,50) with a
    // 400x200 dialog gives (100+200, 50+200) = (300,250). A dialog larger than the canvas gets a
    // negative offset and sits up and left of the canvas origin.
    final Point dialogLocation =
      new Point(location.x + (int)(viewSize.width - dialogSize.width) / 2, location.y + (int)(viewSize.height - dialogSize.height) / 2);
    dialog.setLocation(dialogLocation);
    dialog.show();
    return dialog.getCreateAction();
  }

  public String getActionName() {
    return DiagramJavaBundle.message("action.name.create.new.java.field");
  }
}
