package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

/** Tree elements of the request PSI, built by {@code HttpRequestPsiFactory}. */
public final class HttpRequestPsiImpl {
  public static final IElementType REQUEST_BLOCK = new IElementType("REQUEST_BLOCK", HttpRequestLanguage.INSTANCE);
  public static final IElementType REQUEST = new IElementType("REQUEST", HttpRequestLanguage.INSTANCE);
  public static final IElementType HEADER_FIELD = new IElementType("HEADER_FIELD", HttpRequestLanguage.INSTANCE);
  public static final IElementType HEADER_FIELD_NAME = new IElementType("HEADER_FIELD_NAME", HttpRequestLanguage.INSTANCE);
  public static final IElementType DIFFERENCE_FILE = new IElementType("DIFFERENCE_FILE", HttpRequestLanguage.INSTANCE);
  public static final IElementType FILE_PATH = new IElementType("FILE_PATH", HttpRequestLanguage.INSTANCE);
  public static final IElementType TEXT = new IElementType("TEXT", HttpRequestLanguage.INSTANCE);

  private HttpRequestPsiImpl() {
  }

  private static <T> List<T> childrenOf(PsiElement parent, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child : parent.getChildren()) if (aClass.isInstance(child)) result.add(aClass.cast(child));
    return result;
  }

  /** A composite whose children can be removed and replaced. */
  public static class MutableComposite extends CompositePsiElement {
    MutableComposite(IElementType type) {
      super(type);
    }

    void remove(PsiElement child) {
      myChildren.remove(child);
    }

    PsiElement replaceChild(PsiElement child, PsiElement newChild) {
      myChildren.set(myChildren.indexOf(child), newChild);
      if (newChild instanceof TreeElement) ((TreeElement)newChild).setParent(this);
      return newChild;
    }
  }

  public static class Block extends MutableComposite implements HttpRequestBlock {
    public Block() {
      super(REQUEST_BLOCK);
    }

    @Override
    public HttpRequest getRequest() {
      List<HttpRequest> requests = childrenOf(this, HttpRequest.class);
      return requests.isEmpty() ? null : requests.get(0);
    }
  }

  public static class Request extends MutableComposite implements HttpRequest {
    public Request() {
      super(REQUEST);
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

  public static class HeaderField extends MutableComposite implements HttpHeaderField {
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

    @Override
    public PsiElement replace(PsiElement newElement) {
      return ((MutableComposite)getParent()).replaceChild(this, newElement);
    }
  }

  public static class DifferenceFile extends MutableComposite implements HttpDifferenceFile {
    public DifferenceFile() {
      super(DIFFERENCE_FILE);
    }

    @Override
    public HttpFilePath getFilePath() {
      List<HttpFilePath> paths = childrenOf(this, HttpFilePath.class);
      return paths.isEmpty() ? null : paths.get(0);
    }

    @Override
    public void delete() {
      ((MutableComposite)getParent()).remove(this);
    }
  }

  public static class FilePath extends LeafPsiElement implements HttpFilePath {
    public FilePath(CharSequence text) {
      super(FILE_PATH, text);
    }

    @Override
    public String getPresentablePath() {
      return getText().trim();
    }
  }
}
