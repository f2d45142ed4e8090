// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.openapi.vfs.VirtualFile;

/** The arguments of a change: the text from line and offset to end line and end offset (1-based) is replaced. */
public class TypeScriptChangeRequestArgs extends TypeScriptFileObject {
  public int line;
  public int offset;
  public int endLine;
  public int endOffset;
  public String insertString;

  /** A change that replaces the whole text the server has, of the length and lines given, by the new text. */
  public static TypeScriptChangeRequestArgs build(VirtualFile file, CharSequence newText, long oldContentLength, int oldLineCount,
                                                  int oldLastLineStartOffset) {
    TypeScriptChangeRequestArgs args = new TypeScriptChangeRequestArgs();
    args.file = LocalFilePath.create(JSLanguageServiceUtil.normalizeNameAndPath(file));
    args.line = 1;
    args.offset = 1;
    args.endLine = oldLineCount;
    args.endOffset = (int)(oldContentLength - oldLastLineStartOffset) + 1;
    args.insertString = newText.toString();
    return args;
  }

  @Override
  public String toString() {
    return super.toString() + " " + line + ":" + offset + "-" + endLine + ":" + endOffset + " insertString=" + insertString;
  }
}
