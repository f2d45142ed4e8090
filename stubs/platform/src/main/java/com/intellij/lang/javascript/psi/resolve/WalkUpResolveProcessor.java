// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

/** Resolves a name by walking up from its place; the declarations it meets are checked by name and kept. */
public class WalkUpResolveProcessor {
  public final PsiElement myContext;
  private final String myRequiredName;
  private final JSTypeInfo myTypeInfo;
  private final List<JSTaggedResolveResult> myResults = new ArrayList<>();
  private boolean myTooManyCandidates;

  public WalkUpResolveProcessor(String requiredName, PsiElement context, JSTypeInfo typeInfo) {
    myRequiredName = requiredName;
    myContext = context;
    myTypeInfo = typeInfo;
  }

  public PsiElement getContext() {
    return myContext;
  }

  public PsiFile getBaseFile() {
    return myContext.getContainingFile();
  }

  public String getRequiredName() {
    return myRequiredName;
  }

  public JSTypeInfo getTypeInfo() {
    return myTypeInfo;
  }

  public List<JSTaggedResolveResult> getTaggedResolveResults() {
    return myResults;
  }

  /** Whether a result is kept only when it matches completely. */
  public boolean addOnlyCompleteMatches() {
    return false;
  }

  public boolean acceptsFile(PsiFile file) {
    return file != null;
  }

  /** The search was given up because too many files would have to be looked at. */
  public void setTooManyCandidates() {
    myTooManyCandidates = true;
  }

  public boolean isTooManyCandidates() {
    return myTooManyCandidates;
  }

  /** Keeps a declaration found by qualified name when its name is the one looked for. */
  public void doQualifiedCheck(JSPsiElementBase element) {
    if (StringUtil.equals(myRequiredName, element.getName())) myResults.add(new JSTaggedResolveResult(new JSResolveResult(element)));
  }

  /** Keeps a declaration found by name, as a partial match when it is not the name looked for. */
  public void doUnqualifiedCheck(PsiElement element) {
    String name = element instanceof JSPsiElementBase ? ((JSPsiElementBase)element).getName() : null;
    JSResolveResult result = new JSResolveResult(element);
    myResults.add(StringUtil.equals(myRequiredName, name) ? new JSTaggedResolveResult(result)
                                                         : new JSTaggedResolveResult(result, JSTaggedResolveResult.ResolveResultTag.PARTIAL));
  }
}
