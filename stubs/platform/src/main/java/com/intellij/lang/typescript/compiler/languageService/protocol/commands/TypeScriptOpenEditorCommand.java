// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.openapi.vfs.VirtualFile;

/** Opens a file in the server, with the text the editor has and the shape of that text. */
public class TypeScriptOpenEditorCommand extends TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs> {
  private final VirtualFile myFile;
  private final long myTimestamp;
  private final long myContentLength;
  private final int myLineCount;
  private final int myLastLineStartOffset;

  public TypeScriptOpenEditorCommand(VirtualFile file, long timestamp, long contentLength, int lineCount, int lastLineStartOffset,
                                     CharSequence text, String projectFileName) {
    super("open", new TypeScriptFileWithConfigArgs());
    myFile = file;
    myTimestamp = timestamp;
    myContentLength = contentLength;
    myLineCount = lineCount;
    myLastLineStartOffset = lastLineStartOffset;
    arguments.file = LocalFilePath.create(JSLanguageServiceUtil.normalizeNameAndPath(file));
    arguments.fileContent = text == null ? null : text.toString();
    arguments.projectFileName = LocalFilePath.create(projectFileName);
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public long getTimestamp() {
    return myTimestamp;
  }

  public long getContentLength() {
    return myContentLength;
  }

  public int getLineCount() {
    return myLineCount;
  }

  public int getLastLineStartOffset() {
    return myLastLineStartOffset;
  }
}
