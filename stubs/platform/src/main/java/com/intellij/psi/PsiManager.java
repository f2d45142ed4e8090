// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Gives the PSI of the project's files: a file of a language type is built by the parser definition registered for
 * its language (extension {@code lang.parserDefinition}) from its text, that of its document as last committed when the
 * file has one, else that on disk; it is built anew once that text changes.
 */
public class PsiManager {
  private final Project myProject;
  private final java.util.Map<VirtualFile, java.util.Map.Entry<String, PsiFile>> myFiles = new java.util.concurrent.ConcurrentHashMap<>();

  public PsiManager(Project project) {
    myProject = project;
  }

  public static PsiManager getInstance(Project project) {
    return project.getService(PsiManager.class);
  }

  private final com.intellij.openapi.util.SimpleModificationTracker myModificationCount = new com.intellij.openapi.util.SimpleModificationTracker();

  /** Counts the changes of the project's PSI; whoever changes it calls incModificationCount, which tells the listeners of the project. */
  public com.intellij.psi.util.PsiModificationTracker getModificationTracker() {
    return myModificationCount::getModificationCount;
  }

  public void incModificationCount() {
    myModificationCount.incModificationCount();
    com.intellij.psi.util.PsiModificationTracker.AnyPsiChange.TRACKER.incModificationCount();
    myProject.getMessageBus().syncPublisher(com.intellij.psi.util.PsiModificationTracker.TOPIC).modificationCountChanged();
  }

  /** Whether the two elements are the same element. */
  public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    return element1 == element2 || element1 != null && element1.equals(element2);
  }

  public Project getProject() {
    return myProject;
  }

  public PsiFile findFile(VirtualFile file) {
    if (file == null || file.isDirectory() || !file.isValid()) return null;
    // Files without a language type give null here, unlike IntelliJ, which gives plain-text or
    // binary PSI files.
    if (!(file.getFileType() instanceof com.intellij.openapi.fileTypes.LanguageFileType type)) return null;
    com.intellij.lang.ParserDefinition definition = com.intellij.lang.LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
    if (definition == null) return null;
    String text = currentText(file);
    if (text == null) return null;
    java.util.Map.Entry<String, PsiFile> cached = myFiles.get(file);
    if (cached != null && cached.getKey().equals(text)) return cached.getValue();
    PsiFile psiFile = definition.createFile(new SingleRootFileViewProvider(this, file, type.getLanguage(), text));
    if (psiFile == null) return null;
    myFiles.put(file, java.util.Map.entry(text, psiFile));
    if (cached != null) incModificationCount();
    return psiFile;
  }

  /** The text the file's PSI is built from: its document's as last committed, else the file's (UTF-8). */
  private String currentText(VirtualFile file) {
    com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getCachedDocument(file);
    if (document != null) return PsiDocumentManager.getInstance(myProject).getLastCommittedText(document).toString();
    try {
      return new String(file.contentsToByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }
    catch (java.io.IOException e) {
      return null;
    }
  }

  public PsiDirectory findDirectory(VirtualFile file) {
    // A new directory on each call; IntelliJ hands out the same one for a directory.
    return file != null && file.isDirectory() && file.isValid() ? new com.intellij.psi.impl.file.PsiDirectoryImpl(this, file) : null;
  }
}
