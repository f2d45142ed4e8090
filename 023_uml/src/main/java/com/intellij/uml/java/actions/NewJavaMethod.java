/*
 * Diagram action for adding an ordinary, non-constructor method to a Java class. Apart from the
 * isConstructor flag, this subclass only supplies the tooltip, icon, action name and help topic,
 * and leaves the creation work to the shared method base.
 */
package com.intellij.uml.java.actions;

import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.core.JavaPsiBundle;
import com.intellij.uml.java.utils.DiagramJavaBundle;
import com.intellij.util.PlatformIcons;

public class NewJavaMethod extends NewJavaMethodBase {

  public NewJavaMethod() {
    super(JavaPsiBundle.messagePointer("node.method.tooltip"),
          CodeInsightBundle.messagePointer("node.method.tooltip.description"),
          PlatformIcons.METHOD_ICON);
  }

  @Override
  public boolean isConstructor() {
    return false;
  }

  public String getActionName() {
    return DiagramJavaBundle.message("action.name.create.new.method");
  }

  @Override
  public String getHelpRef() {
    return "reference.uml.create.method.dialog";
  }
}
