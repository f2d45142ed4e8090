/*
 * Parses request file text into PSI with plain line scanning. createFile turns each run of blank
 * lines before a request into a whitespace node, and each stretch of lines up to a ### line into a
 * Block. The Block holds the Request built by parseRequest, followed by the separator line as a
 * TEXT leaf. Every input line, with its line end, lands in exactly one leaf, so joining the leaves
 * gives back the input text.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.psi.HttpRequestPsiImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds request PSI from text. Requests are separated by lines starting with "###", and the blank lines between them
 * stand outside them; a request is its request line, the "Name: value" header lines right after it, then a body;
 * "&lt;&gt; path" lines name saved responses.
 */
public final class HttpRequestPsiFactory {
  /**
   * Matches a trimmed line of a name without whitespace or colons, optional spaces, a colon and
   * anything after: "Content-Type : text/plain" matches, "GET /a" does not.
   */
  private static final Pattern HEADER = Pattern.compile("[^\\s:]+\\s*:.*");

  private HttpRequestPsiFactory() {
  }

  public static @NotNull HttpRequestPsiFile createDummyFile(@NotNull Project project, @NotNull String text) {
    // Gives a file named "dummy.http" with no virtual file and no directory.
    return createFile(project, "dummy." + HttpRequestFileType.INSTANCE.getDefaultExtension(), text, null, null);
  }

  public static @NotNull HttpRequestPsiFile createFile(@NotNull Project project, @NotNull String name, @NotNull String text,
                                                       @Nullable VirtualFile virtualFile, @Nullable PsiDirectory directory) {
    HttpRequestPsiFile file = new HttpRequestPsiFile(project, name, virtualFile, directory);
    List<String> lines = splitLines(text);
    int i = 0;
    while (i < lines.size()) {
      int blank = i;
      while (i < lines.size() && lines.get(i).isBlank()) i++;
      if (i > blank) file.addChildren(new PsiWhiteSpaceImpl(String.join("", lines.subList(blank, i))));
      // The text ended in blank lines, or was empty, in which case the file has no children.
      if (i == lines.size()) break;
      int end = i;
      while (end < lines.size() && !lines.get(end).startsWith("###")) end++;
      HttpRequestPsiImpl.Block block = new HttpRequestPsiImpl.Block();
      block.addChildren(parseRequest(lines.subList(i, end)));
      // A final request without a ### line gets no separator leaf.
      if (end < lines.size()) block.addChildren(new LeafPsiElement(HttpRequestPsiImpl.TEXT, lines.get(end)));
      file.addChildren(block);
      // Moves past the separator line to the next request or blank run.
      i = end + 1;
    }
    return file;
  }

  private static HttpRequestPsiImpl.Request parseRequest(List<String> lines) {
    HttpRequestPsiImpl.Request request = new HttpRequestPsiImpl.Request();
    boolean seenRequestLine = false;
    boolean inHeaders = false;
    for (String line : lines) {
      String trimmed = line.trim();
      // The first non-empty line that starts neither with # nor with // is the request line; lines
      // before it are kept as TEXT.
      if (!seenRequestLine && !trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.startsWith("//")) {
        seenRequestLine = true;
        inHeaders = true;
        request.addChildren(new LeafPsiElement(HttpRequestPsiImpl.REQUEST_LINE, line));
      }
      else if (inHeaders && HEADER.matcher(trimmed).matches()) {
        String name = line.substring(0, line.indexOf(':')).trim();
        int nameStart = line.indexOf(name);
        HttpRequestPsiImpl.HeaderField field = new HttpRequestPsiImpl.HeaderField();
        if (nameStart > 0) field.addChildren(new PsiWhiteSpaceImpl(line.substring(0, nameStart)));
        field.addChildren(new HttpRequestPsiImpl.HeaderFieldName(name),
                          new LeafPsiElement(HttpRequestPsiImpl.TEXT, line.substring(nameStart + name.length())));
        request.addChildren(field);
      }
      else if (seenRequestLine && line.startsWith("<> ")) {
        inHeaders = false;
        String rest = line.substring(3);
        // The path drops trailing whitespace, line end included, which goes into its own TEXT
        // leaf: "<> out.json\n" gives "<> ", "out.json" and "\n".
        String path = rest.stripTrailing();
        HttpRequestPsiImpl.DifferenceFile diff = new HttpRequestPsiImpl.DifferenceFile();
        diff.addChildren(new LeafPsiElement(HttpRequestPsiImpl.TEXT, "<> "), new HttpRequestPsiImpl.FilePath(path),
                         new LeafPsiElement(HttpRequestPsiImpl.TEXT, rest.substring(path.length())));
        request.addChildren(diff);
      }
      else {
        // Any other line after the request line, a blank one too, ends the headers, so later
        // "Name: value" lines become body text.
        if (seenRequestLine) inHeaders = false;
        request.addChildren(new LeafPsiElement(HttpRequestPsiImpl.TEXT, line));
      }
    }
    return request;
  }

  /** Lines with their line ends, so that the joined lines give back the text. */
  private static List<String> splitLines(String text) {
    List<String> lines = new ArrayList<>();
    int start = 0;
    // Only '\n' ends a line, so for "\r\n" the '\r' stays at the end of the line.
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        lines.add(text.substring(start, i + 1));
        start = i + 1;
      }
    }
    // A last line without a line end is kept as it stands; empty text gives an empty list.
    if (start < text.length()) lines.add(text.substring(start));
    return lines;
  }
}
