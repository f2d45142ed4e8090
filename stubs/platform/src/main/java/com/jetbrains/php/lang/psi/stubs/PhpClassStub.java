// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.openapi.util.TextRange;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.List;

/** The stub of a class: its kind, namespace, the names it extends, implements, uses and mixes in, and what it declares. */
public interface PhpClassStub extends PhpNamedStub<PhpClass>, PhpDeprecationInfoOwnerStub {
  String getNamespaceName();

  String getSuperclass();

  String[] getInterfaces();

  String[] getTraits();

  String[] getMixins();

  boolean isAbstract();

  boolean isFinal();

  boolean isInterface();

  boolean isTrait();

  boolean hasTraitUses();

  boolean hasOwnStaticMembers();

  boolean hasPropertyTags();

  boolean hasMethodTags();

  /** Whether the constructor assigns fields that the class does not declare. */
  boolean hasConstructorFields();

  List<PhpConstructorFieldStubData> getConstructionFieldsStubData();

  /** A field the constructor assigns without declaring it: its name, where it is assigned, and its type. */
  final class PhpConstructorFieldStubData {
    private final String myName;
    private final TextRange myRange;
    private final boolean myDynamic;
    private final PhpType myType;

    public PhpConstructorFieldStubData(String name, TextRange range, boolean dynamic, PhpType type) {
      myName = name;
      myRange = range;
      myDynamic = dynamic;
      myType = type;
    }

    public String getName() {
      return myName;
    }

    public TextRange getRange() {
      return myRange;
    }

    public boolean isDynamic() {
      return myDynamic;
    }

    public PhpType getType() {
      return myType;
    }
  }
}
