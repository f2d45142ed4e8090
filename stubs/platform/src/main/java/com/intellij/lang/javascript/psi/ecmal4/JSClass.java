// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;
import java.util.List;

/** A class or interface. */
public interface JSClass extends JSQualifiedNamedElement {
  JSClass[] EMPTY_ARRAY = new JSClass[0];

  boolean isInterface();

  /** The classes named in the extends list that resolve. */
  JSClass[] getSuperClasses();

  /** The interfaces named in the implements list that resolve. */
  JSClass[] getImplementedInterfaces();

  /** The fields, methods and other members declared in the class body. */
  List<JSElement> getMembers();

  JSFunction[] getFunctions();

  /** The type of an instance of the class. */
  JSType getJSType();

  /** The type of the class itself (its constructor). */
  JSType getStaticJSType();

  /** The namespace type the class declares. */
  JSNamespace getJSNamespace();
}
