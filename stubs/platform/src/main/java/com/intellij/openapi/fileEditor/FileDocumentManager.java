// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The documents of open files. A document is unsaved while its text differs from what was last loaded from or saved
 * to its file (UTF-8).
 */
public class FileDocumentManager {
  private final Map<VirtualFile, Document> myDocuments = new LinkedHashMap<>();
  private final Map<Document, String> mySavedTexts = new LinkedHashMap<>();

  public static FileDocumentManager getInstance() {
    return ApplicationManager.getApplication().getService(FileDocumentManager.class);
  }

  public synchronized Document getDocument(VirtualFile file) {
    Document document = myDocuments.get(file);
    if (document == null) {
      try {
        // This stub always decodes the file as UTF-8, whereas IntelliJ decodes it with the charset
        // detected for that file.
        String text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
        document = new DocumentImpl(text);
        myDocuments.put(file, document);
        mySavedTexts.put(document, text);
      }
      catch (IOException e) {
        return null;
      }
    }
    return document;
  }

  /** The file's document if one was made, without making one. */
  public synchronized Document getCachedDocument(VirtualFile file) {
    return myDocuments.get(file);
  }

  public synchronized VirtualFile getFile(Document document) {
    for (Map.Entry<VirtualFile, Document> entry : myDocuments.entrySet()) {
      if (entry.getValue() == document) return entry.getKey();
    }
    return null;
  }

  public synchronized Document[] getUnsavedDocuments() {
    List<Document> result = new ArrayList<>();
    for (Document document : myDocuments.values()) {
      if (!document.getText().equals(mySavedTexts.get(document))) result.add(document);
    }
    return result.toArray(new Document[0]);
  }

  public synchronized void saveDocument(Document document) {
    VirtualFile file = getFile(document);
    if (file == null) return;
    String text = document.getText();
    try {
      // This stub always encodes the text as UTF-8 on save, whereas IntelliJ writes it in the
      // file's own charset.
      file.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
      mySavedTexts.put(document, text);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
