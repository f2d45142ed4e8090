/*
 * Element types and PSI classes for the parts of a request. A block wraps a request; a request
 * holds its request line, header fields, saved-response entries and loose text leaves; and the
 * leaf classes carry header names and file paths. Accessors find their parts by scanning direct
 * children with childrenOf, so nothing is cached and each call reflects the current tree.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

/** Tree elements of the request PSI, built by {@code HttpRequestPsiFactory}. */
public final class HttpRequestPsiImpl {
  public static final IElementType REQUEST_BLOCK = new IElementType("REQUEST_BLOCK", HttpRequestLanguage.INSTANCE);
  public static final IElementType REQUEST = new IElementType("REQUEST", HttpRequestLanguage.INSTANCE);
  public static final IElementType REQUEST_LINE = new IElementType("REQUEST_LINE", HttpRequestLanguage.INSTANCE);
  public static final IElementType HEADER_FIELD = new IElementType("HEADER_FIELD", HttpRequestLanguage.INSTANCE);
  public static final IElementType HEADER_FIELD_NAME = new IElementType("HEADER_FIELD_NAME", HttpRequestLanguage.INSTANCE);
  public static final IElementType DIFFERENCE_FILE = new IElementType("DIFFERENCE_FILE", HttpRequestLanguage.INSTANCE);
  public static final IElementType FILE_PATH = new IElementType("FILE_PATH", HttpRequestLanguage.INSTANCE);
  public static final IElementType TEXT = new IElementType("TEXT", HttpRequestLanguage.INSTANCE);

  private HttpRequestPsiImpl() {
  }

  /**
   * Keeps the direct children that are instances of the class, in document order. Deeper
   * descendants are not searched.
   */
  private static <T> List<T> childrenOf(PsiElement parent, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child : parent.getChildren()) if (aClass.isInstance(child)) result.add(aClass.cast(child));
    return result;
  }

  public static class Block extends CompositePsiElement implements HttpRequestBlock {
    public Block() {
      super(REQUEST_BLOCK);
    }

    @Override
    public HttpRequest getRequest() {
      List<HttpRequest> requests = childrenOf(this, HttpRequest.class);
      // Null when the block has no request child. If there are several, the first one is returned.
      return requests.isEmpty() ? null : requests.get(0);
    }
  }

  public static class Request extends CompositePsiElement implements HttpRequest {
    public Request() {
      super(REQUEST);
    }

    private PsiElement getRequestLine() {
      for (PsiElement child : getChildren()) if (child.getNode().getElementType() == REQUEST_LINE) return child;
      return null;
    }

    private String[] requestLineParts() {
      PsiElement line = getRequestLine();
      // Returns the words of the trimmed request line, split on white space. With no request line
      // it returns a single empty word, which isMethod rejects, so the method becomes GET and the
      // URL empty.
      return line == null ? new String[]{""} : line.getText().trim().split("\\s+");
    }

    /** On a request line of one word, an upper-case word is the method (the URL is yet to be written), another the URL. */
    private static boolean isMethod(String word) {
      return word.matches("[A-Z]+");
    }

    @Override
    public String getHttpMethod() {
      String[] parts = requestLineParts();
      // Examples: "POST /x" gives POST, "DELETE" gives DELETE and "/x" gives GET. With two or more
      // words the first is taken as written, so "get /x" gives get.
      return parts.length > 1 || isMethod(parts[0]) ? parts[0] : "GET";
    }

    @Override
    public String getHttpUrl() {
      String[] parts = requestLineParts();
      // Examples: "POST /x" gives /x, "/x" gives /x and "DELETE" gives an empty URL. Words after
      // the second are ignored.
      return parts.length > 1 ? parts[1] : isMethod(parts[0]) ? "" : parts[0];
    }

    @Override
    public String getRequestBody() {
      StringBuilder body = new StringBuilder();
      PsiElement line = getRequestLine();
      boolean afterRequestLine = false;
      for (PsiElement child : getChildren()) {
        // Only leaf children count, so composite header fields and saved-response entries are
        // skipped. The flag is set after the append, so the request line itself never becomes part
        // of the body.
        if (afterRequestLine && child instanceof LeafPsiElement) body.append(child.getText());
        if (child == line) afterRequestLine = true;
      }
      // Blank lines before the body are removed and trailing white space is stripped, so "\n  \n{
      // }\n" gives "{ }". With no request line nothing is collected and the result is null.
      String text = body.toString().replaceFirst("^(\\s*\n)+", "").stripTrailing();
      return text.isEmpty() ? null : text;
    }

    @Override
    public void navigate(boolean requestFocus) {
      PsiElement line = getRequestLine();
      // Opens the file at the request line, or at the request itself when it has none.
      PsiNavigationSupport.getInstance().createNavigatable(getProject(), getContainingFile().getVirtualFile(),
                                                           (line != null ? line : this).getTextOffset()).navigate(requestFocus);
    }

    @Override
    public List<HttpHeaderField> getHeaderFieldList() {
      return childrenOf(this, HttpHeaderField.class);
    }

    @Override
    public List<HttpDifferenceFile> getDifferenceFileList() {
      return childrenOf(this, HttpDifferenceFile.class);
    }
  }

  public static class HeaderField extends CompositePsiElement implements HttpHeaderField {
    public HeaderField() {
      super(HEADER_FIELD);
    }

    @Override
    public HttpHeaderFieldName getHeaderFieldName() {
      List<HttpHeaderFieldName> names = childrenOf(this, HttpHeaderFieldName.class);
      return names.isEmpty() ? null : names.get(0);
    }
  }

  public static class HeaderFieldName extends LeafPsiElement implements HttpHeaderFieldName {
    public HeaderFieldName(CharSequence text) {
      super(HEADER_FIELD_NAME, text);
    }
  }

  public static class DifferenceFile extends CompositePsiElement implements HttpDifferenceFile {
    public DifferenceFile() {
      super(DIFFERENCE_FILE);
    }

    @Override
    public HttpFilePath getFilePath() {
      List<HttpFilePath> paths = childrenOf(this, HttpFilePath.class);
      return paths.isEmpty() ? null : paths.get(0);
    }
  }

  public static class FilePath extends LeafPsiElement implements HttpFilePath {
    public FilePath(CharSequence text) {
      super(FILE_PATH, text);
    }

    @Override
    public String getPresentablePath() {
      // White space around the path text is dropped.
      return getText().trim();
    }
  }
}
