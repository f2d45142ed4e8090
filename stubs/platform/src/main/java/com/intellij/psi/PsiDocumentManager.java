// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Binds files to their documents: a file's document is made from its text on first request. The stand-in host has no
 * parsers, so committing a document records its text as committed and leaves the PSI as it is.
 */
public class PsiDocumentManager {
  private final Map<PsiFile, Document> myDocuments = new IdentityHashMap<>();
  private final Map<Document, String> myCommittedTexts = new IdentityHashMap<>();

  public PsiDocumentManager(Project project) {
  }

  public static PsiDocumentManager getInstance(Project project) {
    return project.getService(PsiDocumentManager.class);
  }

  public synchronized Document getDocument(PsiFile file) {
    return myDocuments.computeIfAbsent(file, f -> {
      Document document = new DocumentImpl(f.getText());
      myCommittedTexts.put(document, document.getText());
      return document;
    });
  }

  public synchronized Document getCachedDocument(PsiFile file) {
    return myDocuments.get(file);
  }

  public synchronized PsiFile getPsiFile(Document document) {
    for (Map.Entry<PsiFile, Document> entry : myDocuments.entrySet()) if (entry.getValue() == document) return entry.getKey();
    return null;
  }

  public synchronized void commitDocument(Document document) {
    myCommittedTexts.put(document, document.getText());
  }

  public synchronized boolean isCommitted(Document document) {
    return document.getText().equals(myCommittedTexts.get(document));
  }

  public synchronized CharSequence getLastCommittedText(Document document) {
    String text = myCommittedTexts.get(document);
    return text != null ? text : document.getText();
  }
}
