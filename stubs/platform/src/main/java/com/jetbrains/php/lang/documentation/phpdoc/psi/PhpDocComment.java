// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** A PHPDoc comment; what it says is read from its tags. */
public interface PhpDocComment extends PhpDocPsiElement, PsiComment, UserDataHolder {
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpDocComment;
  /** The element a comment found away from it documents, when that is not the element after it. */
  Key<PsiElement> OWNER_KEY = Key.create("PhpDocComment.OWNER");
  /** User data of comments that keep none of their own, held while the comment is reachable. */
  Map<PhpDocComment, UserDataHolderBase> USER_DATA = Collections.synchronizedMap(new WeakHashMap<>());

  /**
   * Unlike platform PSI elements, which hold user data themselves, this stub keeps it in the
   * shared weak map, so it lasts only while the comment is reachable.
   */
  @Override
  default <T> T getUserData(Key<T> key) {
    UserDataHolderBase data = USER_DATA.get(this);
    return data == null ? null : data.getUserData(key);
  }

  @Override
  default <T> void putUserData(Key<T> key, T value) {
    USER_DATA.computeIfAbsent(this, comment -> new UserDataHolderBase()).putUserData(key, value);
  }

  /** The element the comment documents: the one set as its owner, else the element after it. */
  default PsiElement getOwner() {
    PsiElement owner = getUserData(OWNER_KEY);
    if (owner != null) return owner;
    for (PsiElement next = getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof PhpPsiElement) return next;
    }
    return null;
  }

  /** The tags of the name, "@" included, in order. */
  default PhpDocTag[] getTagElementsByName(String name) {
    List<PhpDocTag> tags = new ArrayList<>();
    for (PhpDocTag tag : PsiTreeUtil.findChildrenOfType(this, PhpDocTag.class)) if (name.equalsIgnoreCase(tag.getName())) tags.add(tag);
    return tags.toArray(new PhpDocTag[0]);
  }

  default boolean hasInheritDocTag() {
    return getText().toLowerCase().contains("@inheritdoc");
  }

  default PhpDocParamTag getVarTag() {
    for (PhpDocTag tag : getTagElementsByName("@var")) if (tag instanceof PhpDocParamTag) return (PhpDocParamTag)tag;
    return null;
  }

  /** The {@code @param} tag of the parameter, named with or without "$". */
  default PhpDocParamTag getParamTagByName(String name) {
    String plain = name.startsWith("$") ? name.substring(1) : name;
    for (PhpDocTag tag : getTagElementsByName("@param")) {
      if (tag instanceof PhpDocParamTag && plain.equals(((PhpDocParamTag)tag).getVarName())) return (PhpDocParamTag)tag;
    }
    return null;
  }

  default PhpDocReturnTag getReturnTag() {
    return PsiTreeUtil.findChildOfType(this, PhpDocReturnTag.class);
  }

  /** The methods declared by {@code @method} tags. */
  default PhpDocMethod[] getMethods() {
    return PsiTreeUtil.findChildrenOfType(this, PhpDocMethod.class).toArray(new PhpDocMethod[0]);
  }

  /** The types of the {@code @throws} tags. */
  default PhpType[] getExceptionClasses() {
    List<PhpType> types = new ArrayList<>();
    for (PhpDocTag tag : getTagElementsByName("@throws")) types.add(tag.getType());
    return types.toArray(new PhpType[0]);
  }

  /** The {@code @param} tags in order. */
  default List<PhpDocParamTag> getParamTags() {
    List<PhpDocParamTag> tags = new ArrayList<>();
    for (PhpDocTag tag : getTagElementsByName("@param")) if (tag instanceof PhpDocParamTag) tags.add((PhpDocParamTag)tag);
    return tags;
  }
}
