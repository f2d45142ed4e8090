// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Binds files to their documents. A file on disk has the one document that FileDocumentManager keeps for it; a file
 * built by hand gets one made from its text on first request. Committing a document records its text as committed:
 * PsiManager builds the file's PSI anew from it.
 */
public class PsiDocumentManager {
  private final Project myProject;
  private final Map<PsiFile, Document> myDocuments = new IdentityHashMap<>();
  private final Map<Document, String> myCommittedTexts = new IdentityHashMap<>();

  public PsiDocumentManager(Project project) {
    myProject = project;
  }

  public static PsiDocumentManager getInstance(Project project) {
    return project.getService(PsiDocumentManager.class);
  }

  public synchronized Document getDocument(PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    Document fileDocument = virtualFile == null ? null : FileDocumentManager.getInstance().getDocument(virtualFile);
    if (fileDocument != null) {
      myCommittedTexts.putIfAbsent(fileDocument, fileDocument.getText());
      return fileDocument;
    }
    return myDocuments.computeIfAbsent(file, f -> {
      Document document = new DocumentImpl(f.getText());
      myCommittedTexts.put(document, document.getText());
      return document;
    });
  }

  public synchronized Document getCachedDocument(PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    Document fileDocument = virtualFile == null ? null : FileDocumentManager.getInstance().getCachedDocument(virtualFile);
    return fileDocument != null ? fileDocument : myDocuments.get(file);
  }

  public PsiFile getPsiFile(Document document) {
    VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(document);
    PsiFile file = virtualFile == null ? null : PsiManager.getInstance(myProject).findFile(virtualFile);
    return file != null ? file : findHandBuiltFile(document);
  }

  private synchronized PsiFile findHandBuiltFile(Document document) {
    for (Map.Entry<PsiFile, Document> entry : myDocuments.entrySet()) if (entry.getValue() == document) return entry.getKey();
    return null;
  }

  /** Commits the document's text; a text that changed since the last commit changes the PSI. */
  public void commitDocument(Document document) {
    String previous;
    synchronized (this) {
      previous = myCommittedTexts.put(document, document.getText());
    }
    // A document's first commit only records its text. PsiManager rebuilds the PSI lazily when
    // asked, unlike IntelliJ, which reparses on commit.
    if (previous != null && !previous.equals(document.getText())) PsiManager.getInstance(myProject).incModificationCount();
  }

  public synchronized boolean isCommitted(Document document) {
    return document.getText().equals(myCommittedTexts.get(document));
  }

  public synchronized CharSequence getLastCommittedText(Document document) {
    String text = myCommittedTexts.get(document);
    return text != null ? text : document.getText();
  }

  /** Whether PSI changes wait to be written to the document; the stand-in writes none, so none wait. */
  public boolean isDocumentBlockedByPsi(Document document) {
    return false;
  }

  public void doPostponedOperationsAndUnblockDocument(Document document) {
  }

  /** Commits every document of the project that changed since its last commit. */
  public synchronized void commitAllDocuments() {
    // Only documents this manager has already handed out or committed.
    for (Document document : new java.util.ArrayList<>(myCommittedTexts.keySet())) commitDocument(document);
  }
}
