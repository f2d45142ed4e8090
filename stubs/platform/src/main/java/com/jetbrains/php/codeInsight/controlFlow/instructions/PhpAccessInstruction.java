// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/** An access of a variable, field, constant or array element: how it is accessed and where. */
public interface PhpAccessInstruction extends PhpInstruction {
  Access getAccess();

  @Override
  PhpPsiElement getAnchor();

  /** The kinds of access: read, write, by reference, isset, unset, and reads that do not use the value. */
  class Access {
    public static final Access READ_ACCESS = new Access("READ");
    public static final Access READ_REF_ACCESS = new Access("READ_REF");
    public static final Access WRITE_ACCESS = new Access("WRITE");
    public static final Access WRITE_REF_ACCESS = new Access("WRITE_REF");
    public static final Access ISSET_ACCESS = new Access("ISSET");
    public static final Access UNSET_ACCESS = new Access("UNSET");
    /** A read that does not use the value, such as the operand of {@code empty()}. */
    public static final Access LIGHT_READ_ACCESS = new Access("LIGHT_READ");
    /** A read by name in {@code compact('name')}. */
    public static final Access COMPACT_READ_ACCESS = new Access("COMPACT_READ");

    private final String myName;

    protected Access(String name) {
      myName = name;
    }

    public boolean isRead() {
      return this == READ_ACCESS || this == COMPACT_READ_ACCESS;
    }

    public boolean isReadRef() {
      return this == READ_REF_ACCESS;
    }

    public boolean isWrite() {
      return this == WRITE_ACCESS;
    }

    public boolean isWriteRef() {
      return this == WRITE_REF_ACCESS;
    }

    /** Reads and writes at once; none of the kinds above does. */
    public boolean isReadWrite() {
      return (isRead() || isReadRef()) && (isWrite() || isWriteRef());
    }

    public boolean isIsset() {
      return this == ISSET_ACCESS;
    }

    public boolean isUnset() {
      return this == UNSET_ACCESS;
    }

    public boolean isLightRead() {
      return this == LIGHT_READ_ACCESS;
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  /**
   * The access of a variable, array element or field given as a call argument: a read, or a read by reference when
   * the called function takes that parameter by reference. Which one is found out on first asking.
   */
  class ReadOrReadRefAccess extends Access {
    private final com.jetbrains.php.lang.psi.elements.RWAccess myElement;
    private volatile Boolean myRef;

    public ReadOrReadRefAccess(com.jetbrains.php.lang.psi.elements.RWAccess element) {
      super("READ_OR_READ_REF");
      myElement = element;
    }

    public com.jetbrains.php.lang.psi.elements.RWAccess getElement() {
      return myElement;
    }

    /** Whether the argument goes to a by-reference parameter. */
    public boolean isRef() {
      Boolean ref = myRef;
      if (ref == null) myRef = ref = com.jetbrains.php.PhpWorkaroundUtil.isReadReference(myElement);
      return ref;
    }

    @Override
    public boolean isRead() {
      return !isRef();
    }

    @Override
    public boolean isReadRef() {
      return isRef();
    }
  }
}
