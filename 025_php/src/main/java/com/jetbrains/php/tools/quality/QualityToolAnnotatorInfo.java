package com.jetbrains.php.tools.quality;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.io.File;

/**
 * What one run of a quality tool works on: the file (none for a run over the project), the inspection and settings, and
 * the temporary copy of the file the tool reads.
 */
public class QualityToolAnnotatorInfo<T extends QualityToolValidationInspection> {
  /**
   * Null for a run over the project.
   */
  private final PsiFile myPsiFile;
  private final T myInspection;
  private final Project myProject;
  private final QualityToolConfiguration myConfiguration;
  private final boolean myOnTheFly;
  /**
   * Null until setTempFile is called.
   */
  private String myTempFile;
  /**
   * Null unless a caller sets it.
   */
  private PsiElement myContextElement;

  public QualityToolAnnotatorInfo(PsiFile file, T inspection, Project project, QualityToolConfiguration configuration, boolean isOnTheFly) {
    myPsiFile = file;
    myInspection = inspection;
    myProject = project;
    myConfiguration = configuration;
    myOnTheFly = isOnTheFly;
  }

  public PsiFile getPsiFile() {
    return myPsiFile;
  }

  public T getInspection() {
    return myInspection;
  }

  public Project getProject() {
    return myProject;
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }

  /**
   * This and the two getters below ask the configuration on every call.
   */
  public String getToolPath() {
    return myConfiguration.getToolPath();
  }

  public String getInterpreterId() {
    return myConfiguration.getInterpreterId();
  }

  public int getTimeout() {
    return myConfiguration.getTimeout();
  }

  /** The file checked, on disk; none for a run over the project or a file that is not on disk. */
  public VirtualFile getOriginalFile() {
    return myPsiFile == null ? null : myPsiFile.getVirtualFile();
  }

  public String getOriginalFileName() {
    VirtualFile file = getOriginalFile();
    return file == null ? null : file.getName();
  }

  public String getTempFile() {
    return myTempFile;
  }

  public void setTempFile(String tempFile) {
    myTempFile = tempFile;
  }

  /**
   * The same value as getTempFile: the full path as it was set.
   */
  public String getTempFilePath() {
    return myTempFile;
  }

  public String getTempFileName() {
    // Only the last part of the path: "/tmp/x/a.php" gives "a.php". Null before a temporary file
    // is set.
    return myTempFile == null ? null : new File(myTempFile).getName();
  }

  /** The statement group around the caret, for tools that check only part of the file. */
  public PsiElement getContextElement() {
    return myContextElement;
  }

  public void setContextElement(PsiElement contextElement) {
    myContextElement = contextElement;
  }
}
