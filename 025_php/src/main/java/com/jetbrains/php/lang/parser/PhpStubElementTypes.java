package com.jetbrains.php.lang.parser;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.stubs.PhpMethodElementType;
import com.jetbrains.php.lang.psi.stubs.PhpParameterElementType;
import com.jetbrains.php.lang.psi.stubs.PhpStubElementType;
import com.jetbrains.php.lang.psi.stubs.PhpVariableElementType;

/**
 * The types of the PHP tree's nodes that are kept in stubs. Methods, parameters and variables have their stubs written
 * and read; classes, functions, fields, constants and trait rules are built from the tree only ({@link TreeOnly}).
 */
public interface PhpStubElementTypes {
  PhpVariableElementType VARIABLE = new PhpVariableElementType("VARIABLE");
  PhpMethodElementType CLASS_METHOD = new PhpMethodElementType("Class method");
  PhpParameterElementType NOT_PROMOTED_PARAMETER = new PhpParameterElementType("Parameter");
  PhpParameterElementType PROMOTED_FIELD_PARAMETER = new PhpParameterElementType("Promoted field parameter");
  /**
   * Both parameter kinds, for checks that accept either one.
   */
  TokenSet PARAMETER = TokenSet.create(NOT_PROMOTED_PARAMETER, PROMOTED_FIELD_PARAMETER);

  /**
   * These types are in the tree like any other, but shouldCreateStub is false, so their elements
   * are always built from the tree.
   */
  TreeOnly CLASS = new TreeOnly("Class");
  TreeOnly FUNCTION = new TreeOnly("Function");
  TreeOnly CLASS_FIELD = new TreeOnly("Class field");
  TreeOnly CLASS_CONST = new TreeOnly("Class constant");
  TreeOnly DEFINE = new TreeOnly("Define");
  TreeOnly TRAIT_USE_RULE = new TreeOnly("Trait use rule");

  /** A node type whose elements are made from the tree only: no stub is made for them, so none is written or read. */
  final class TreeOnly extends PhpStubElementType<StubElement<?>, PhpNamedElement> {
    /**
     * Package-private, so only the types declared here use it.
     */
    TreeOnly(String debugName) {
      super(debugName);
    }

    @Override
    public boolean shouldCreateStub(com.intellij.lang.ASTNode node) {
      return false;
    }

    /**
     * No stub is ever made for these nodes, so the stub methods throw instead of returning
     * anything a caller could mistake for a stub.
     */
    @Override
    public PhpNamedElement createPsi(StubElement<?> stub) {
      throw new UnsupportedOperationException(getDebugName() + " elements are not kept in stubs");
    }

    @Override
    public StubElement<?> createStub(PhpNamedElement psi, StubElement<?> parentStub) {
      throw new UnsupportedOperationException(getDebugName() + " elements are not kept in stubs");
    }

    @Override
    public void serialize(StubElement<?> stub, StubOutputStream dataStream) {
      throw new UnsupportedOperationException(getDebugName() + " elements are not kept in stubs");
    }

    @Override
    public StubElement<?> deserialize(StubInputStream dataStream, StubElement parentStub) {
      throw new UnsupportedOperationException(getDebugName() + " elements are not kept in stubs");
    }

    /**
     * Nothing to index, since there is no stub content.
     */
    @Override
    public void indexStub(StubElement<?> stub, IndexSink sink) {
    }
  }
}
