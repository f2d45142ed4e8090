/*
 * Diagram creation action for Java interfaces. It gives the shared base its title, icon and
 * tooltip, and builds the interface in the given directory through the Java directory service.
 */
package com.intellij.uml.java.actions;

import com.intellij.core.JavaPsiBundle;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.uml.java.utils.DiagramJavaBundle;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.PlatformIcons;

public class NewJavaInterface extends CreateNewBase {
  public NewJavaInterface() {
    super(JavaPsiBundle.messagePointer("node.interface.tooltip"), PlatformIcons.INTERFACE_ICON);
  }

  @Override
  public String getTitle() {
    return DiagramBundle.message("new.interface");
  }

  @Override
  public PsiClass create(PsiDirectory directory, String name) {
    try {
      return JavaDirectoryService.getInstance().createInterface(directory, name);
    }
    catch (IncorrectOperationException e) {
      return null;
    }
  }

  public String getActionName() {
    return DiagramJavaBundle.message("action.name.create.new.java.interface");
  }
}
