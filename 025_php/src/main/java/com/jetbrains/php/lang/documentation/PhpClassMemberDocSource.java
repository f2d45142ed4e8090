package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.text.HtmlChunk;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

/** Writes links to class members in quick documentation. */
public final class PhpClassMemberDocSource {
  private PhpClassMemberDocSource() {
  }

  /** A link to the member, shown by its name; the target names its class too. */
  public static void appendLink(StringBuilder buf, PhpClassMember member) {
    PhpClass containingClass = member.getContainingClass();
    // A member with no class gets an empty class part, so the target reads #name.
    String target = (containingClass == null ? "" : containingClass.getFQN()) + "#" + member.getName();
    buf.append(HtmlChunk.link("psi_element://" + target, member.getName()));
  }
}
