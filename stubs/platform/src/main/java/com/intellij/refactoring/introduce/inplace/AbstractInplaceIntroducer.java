// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.introduce.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

/**
 * Introduces a variable (field, constant) right in the editor: the element is made with the first suggested name and
 * the user then edits that name in a live template. The template is the host's editor UI, which the stand-in host does
 * not show: the introduced element keeps the suggested name.
 */
public abstract class AbstractInplaceIntroducer<V extends PsiElement, E extends PsiElement> {
  protected final Project myProject;
  protected final Editor myEditor;
  protected E myExpr;
  protected V myLocalVariable;
  protected final E[] myOccurrences;
  protected final String myTitle;
  protected final FileType myLanguageFileType;
  /** The element whose name the template edits: the introduced one, once it is made. */
  protected PsiElement myElementToRename;

  public AbstractInplaceIntroducer(Project project, Editor editor, E expr, V localVariable, E[] occurrences, String title,
                                   FileType languageFileType) {
    myProject = project;
    myEditor = editor;
    myExpr = expr;
    myLocalVariable = localVariable;
    myOccurrences = occurrences;
    myTitle = title;
    myLanguageFileType = languageFileType;
    myElementToRename = localVariable != null ? localVariable : expr;
  }

  protected abstract String[] suggestNames(boolean replaceAll, V variable);

  /** Makes the element with the first name; the template then starts on it. */
  protected abstract V createFieldToStartTemplateOn(boolean replaceAll, String[] names);

  /** Finishes the refactoring once the template is done. */
  protected abstract void performIntroduce();

  public abstract boolean isReplaceAllOccurrences();

  public abstract void setReplaceAllOccurrences(boolean allOccurrences);

  /** The options shown beside the template; none when null. */
  protected abstract JComponent getComponent();

  protected abstract void saveSettings(V variable);

  protected abstract V getVariable();

  public abstract E restoreExpression(PsiFile containingFile, V variable, RangeMarker marker, String exprText);

  protected void restoreState(V psiField) {
  }

  protected PsiElement checkLocalScope() {
    return myElementToRename == null ? null : myElementToRename.getContainingFile();
  }

  protected void addReferenceAtCaret(Collection<PsiReference> refs) {
  }

  protected void collectAdditionalElementsToRename(List<Pair<PsiElement, TextRange>> stringUsages) {
  }

  /** Introduces the element with the first suggested name; false when nothing could be introduced. */
  public boolean startInplaceIntroduceTemplate() {
    boolean replaceAll = isReplaceAllOccurrences();
    V variable = createFieldToStartTemplateOn(replaceAll, suggestNames(replaceAll, null));
    if (variable == null) return false;
    myLocalVariable = variable;
    myElementToRename = variable;
    performIntroduce();
    saveSettings(variable);
    return true;
  }
}
