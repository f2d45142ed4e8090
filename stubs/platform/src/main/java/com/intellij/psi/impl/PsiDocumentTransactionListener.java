// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;
import com.intellij.util.messages.Topic;

/** Told when a change of a file's PSI is written into its document and when that is done. */
public interface PsiDocumentTransactionListener {
  Topic<PsiDocumentTransactionListener> TOPIC = new Topic<>("psi.DocumentTransactionListener", PsiDocumentTransactionListener.class);

  void transactionStarted(Document document, PsiFile file);

  void transactionCompleted(Document document, PsiFile file);
}
