/*
 * Abstract provider that types parameters, functions, fields and variables from doc-comment tags
 * whose names subclasses supply. A parameter reads only param tags whose variable name equals its
 * own name. Functions read the return tag, and fields and variables the var tag. All matching tags
 * are unioned into one type, and having no matching tags gives null. complete and getBySignature
 * both return null.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpCustomDocTagTypeProvider implements PhpTypeProvider4 {

  @Override
  @Nullable
  public PhpType getType(PsiElement e) {
    if (e instanceof Parameter) {
      PhpDocComment comment = ((Parameter)e).getDocComment();
      String paramName = ((Parameter)e).getName();
      if (comment != null) {
        // The raw cast is needed because the stream is collected as PhpDocParamTag; tags of other
        // classes are dropped by select.
        final Collection<PhpDocTag> tags = (Collection)StreamEx.of(comment.getTagElementsByName(getParamTag()))
          .select(PhpDocParamTag.class)
          .filter(t -> paramName.equals(t.getVarName()))
          .collect(Collectors.toList());
        return getTypeFromTags(tags);
      }
    }
    if (e instanceof Function) {
      return getTypeFromCustomTag((Function)e, getReturnTag());
    }
    if (e instanceof Field || e instanceof Variable) {
      return getTypeFromCustomTag((PhpNamedElement)e, getVarTag());
    }
    return null;
  }

  @NotNull
  protected abstract String getParamTag();

  @NotNull
  protected abstract String getReturnTag();

  @NotNull
  protected abstract String getVarTag();

  /**
   * A missing doc comment becomes an empty tag array, so the result is null rather than an empty
   * type.
   */
  @Nullable
  public static PhpType getTypeFromCustomTag(PhpNamedElement e, String tagName) {
    final PhpDocComment docComment = e.getDocComment();
    final PhpDocTag[] tags = docComment != null ? docComment.getTagElementsByName(tagName) : PhpDocTag.EMPTY_ARRAY;
    return getTypeFromTags(Arrays.asList(tags));
  }

  @Nullable
  private static PhpType getTypeFromTags(Collection<PhpDocTag> tags) {
    // An empty tag collection returns null, while any tag present yields a type with every tag
    // added.
    if (!tags.isEmpty()) {
      PhpType result = new PhpType();
      for (PhpDocTag tag : tags) {
        result.add(tag);
      }
      return result;
    }
    return null;
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    return null;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String s, Set<String> visited, int depth, Project project) {
    return null;
  }
}
