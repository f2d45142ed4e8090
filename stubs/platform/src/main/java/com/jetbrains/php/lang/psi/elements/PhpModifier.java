// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

/** The modifiers of a class member: its access, whether it is abstract or final, and whether it is static. */
public final class PhpModifier {
  public enum Access {
    PUBLIC, PROTECTED, PRIVATE;

    public boolean isPublic() {
      return this == PUBLIC;
    }

    public boolean isProtected() {
      return this == PROTECTED;
    }

    public boolean isPrivate() {
      return this == PRIVATE;
    }

    /** How widely the access reaches: public 2, protected 1, private 0. */
    public int getLevel() {
      return 2 - ordinal();
    }

    /** Whether this access reaches less than the other. */
    public boolean isWeakerThan(Access other) {
      return getLevel() < other.getLevel();
    }
  }

  public enum Abstractness {
    ABSTRACT, IMPLEMENTED, FINAL
  }

  /** How a member is reached: on an object, on a class, or through {@code parent::}. */
  public enum State {
    DYNAMIC, STATIC, PARENT;

    public boolean isDynamic() {
      return this == DYNAMIC;
    }

    public boolean isStatic() {
      return this == STATIC;
    }
  }

  public static final PhpModifier PUBLIC_IMPLEMENTED_DYNAMIC = new PhpModifier(Access.PUBLIC, Abstractness.IMPLEMENTED, State.DYNAMIC);
  public static final PhpModifier PUBLIC_IMPLEMENTED_STATIC = new PhpModifier(Access.PUBLIC, Abstractness.IMPLEMENTED, State.STATIC);
  public static final PhpModifier PUBLIC_ABSTRACT_DYNAMIC = new PhpModifier(Access.PUBLIC, Abstractness.ABSTRACT, State.DYNAMIC);
  public static final PhpModifier PUBLIC_FINAL_DYNAMIC = new PhpModifier(Access.PUBLIC, Abstractness.FINAL, State.DYNAMIC);

  private final Access myAccess;
  private final Abstractness myAbstractness;
  private final State myState;

  private PhpModifier(Access access, Abstractness abstractness, State state) {
    myAccess = access;
    myAbstractness = abstractness;
    myState = state;
  }

  public static PhpModifier instance(Access access, Abstractness abstractness, State state) {
    return new PhpModifier(access, abstractness, state);
  }

  /** The same modifiers with another access. */
  public PhpModifier copy(Access access) {
    return instance(access, getAbstractness(), getState());
  }

  /** The same modifiers, static. */
  public PhpModifier toStatic() {
    return instance(getAccess(), getAbstractness(), State.STATIC);
  }

  public Access getAccess() {
    return myAccess;
  }

  public Abstractness getAbstractness() {
    return myAbstractness;
  }

  public State getState() {
    return myState;
  }

  public boolean isPublic() {
    return myAccess.isPublic();
  }

  public boolean isProtected() {
    return myAccess.isProtected();
  }

  public boolean isPrivate() {
    return myAccess.isPrivate();
  }

  public boolean isStatic() {
    return myState == State.STATIC;
  }

  public boolean isAbstract() {
    return myAbstractness == Abstractness.ABSTRACT;
  }

  public boolean isFinal() {
    return myAbstractness == Abstractness.FINAL;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PhpModifier && myAccess == ((PhpModifier)o).myAccess && myAbstractness == ((PhpModifier)o).myAbstractness &&
           myState == ((PhpModifier)o).myState;
  }

  @Override
  public int hashCode() {
    return (myAccess.ordinal() * 3 + myAbstractness.ordinal()) * 3 + myState.ordinal();
  }

  @Override
  public String toString() {
    return myAccess + " " + myAbstractness + " " + myState;
  }
}
