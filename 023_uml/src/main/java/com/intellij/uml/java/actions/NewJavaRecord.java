/*
 * Diagram creation action for Java records. It gives the shared base its title, icon and tooltip,
 * and builds the record in the given directory through the Java directory service.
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

public class NewJavaRecord extends CreateNewBase {
  public NewJavaRecord() {
    super(JavaPsiBundle.messagePointer("node.record.tooltip"), PlatformIcons.RECORD_ICON);
  }

  @Override
  public String getTitle() {
    return DiagramBundle.message("new.record");
  }

  @Override
  public PsiClass create(PsiDirectory directory, String name) {
    try {
      return JavaDirectoryService.getInstance().createRecord(directory, name);
    }
    catch (IncorrectOperationException e) {
      return null;
    }
  }

  public String getActionName() {
    return DiagramJavaBundle.message("action.name.create.new.java.record");
  }
}
