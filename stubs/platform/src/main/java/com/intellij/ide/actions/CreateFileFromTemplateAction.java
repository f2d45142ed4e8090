// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.actions;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiFile;

import java.util.Map;

/** Creates files from file templates. */
public abstract class CreateFileFromTemplateAction {
  /**
   * Creates {@code name} in {@code dir} from the template, with each ${variable} given in {@code liveTemplateDefaultValues}
   * filled in; the new file is added to the directory.
   */
  public static PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir, String defaultTemplateProperty,
                                               boolean openFile, Map<String, String> liveTemplateDefaultValues) {
    // openFile is ignored here; the platform opens the new file in an editor.
    String text = template.getText();
    for (Map.Entry<String, String> entry : liveTemplateDefaultValues.entrySet()) {
      text = text.replace("${" + entry.getKey() + "}", entry.getValue());
    }
    String fileName = name != null ? name : template.getName() + "." + template.getExtension();
    FileType fileType = FileTypeRegistry.getInstance().getFileTypeByFileName(fileName);
    PsiFile file = PsiFileFactory.getInstance(dir.getProject()).createFileFromText(fileName, fileType, text);
    return (PsiFile)dir.add(file);
  }
}
