// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface PhpAttributesOwner extends PsiElement {
  /** The attributes written on the element. */
  default Collection<PhpAttribute> getAttributes() {
    List<PhpAttribute> attributes = new ArrayList<>();
    for (PhpAttributesList list : PsiTreeUtil.getChildrenOfTypeAsList(this, PhpAttributesList.class)) {
      attributes.addAll(list.getAttributes());
    }
    return attributes;
  }

  /** The attributes of the class with the fully qualified name. */
  default Collection<PhpAttribute> getAttributes(String fqn) {
    List<PhpAttribute> attributes = new ArrayList<>();
    for (PhpAttribute attribute : getAttributes()) if (fqn.equalsIgnoreCase(attribute.getFQN())) attributes.add(attribute);
    return attributes;
  }
}
