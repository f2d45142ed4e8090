package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What a condition tells about a variable's value on a branch, such as "not null" or "false": it narrows the type the
 * variable had ({@link #applyType}), and it may follow from ({@link #coveredBy}) or contradict ({@link #excludedBy})
 * what an earlier condition told.
 */
public class PhpDfaBasedTypeState {
  /**
   * Must be declared before the static block that fills it, or registerPair would find it still
   * null.
   */
  private static final Set<List<PhpDfaBasedTypeState>> EXCLUDING_PAIRS = new HashSet<>();

  /** Nothing is known. */
  public static final PhpDfaBasedTypeState UNKNOWN = new PhpDfaBasedTypeState("UNKNOWN");
  /** Branches that joined told different things. */
  public static final PhpDfaBasedTypeState AMBIGUOUS = new PhpDfaBasedTypeState("AMBIGUOUS");
  /**
   * Drops null from the type and keeps the rest.
   */
  public static final PhpDfaBasedTypeState NOT_NULL = new PhpDfaBasedTypeState("NOT_NULL") {
    @Override
    public PhpType applyType(PhpType type) {
      return type.filterNull();
    }
  };
  /**
   * The type becomes null whatever it was before.
   */
  public static final PhpDfaBasedTypeState NULL = new PhpDfaBasedTypeState("NULL") {
    @Override
    public PhpType applyType(PhpType type) {
      return PhpType.NULL;
    }
  };
  /**
   * Drops only false; other falsy types such as null stay.
   */
  public static final PhpDfaBasedTypeState NOT_FALSE = new PhpDfaBasedTypeState("NOT_FALSE") {
    @Override
    public PhpType applyType(PhpType type) {
      return type.filterOut(t -> t.equals(PhpType._FALSE));
    }
  };
  /**
   * The type becomes false whatever it was before.
   */
  public static final PhpDfaBasedTypeState ALWAYS_FALSE = new PhpDfaBasedTypeState("ALWAYS_FALSE") {
    @Override
    public PhpType applyType(PhpType type) {
      return PhpType.FALSE;
    }
  };

  static {
    registerPair(NULL, NOT_NULL);
    registerPair(ALWAYS_FALSE, NOT_FALSE);
  }

  private final String myName;

  public PhpDfaBasedTypeState(String name) {
    myName = name;
  }

  /** Records that the two states contradict each other. */
  protected static void registerPair(PhpDfaBasedTypeState first, PhpDfaBasedTypeState second) {
    // Both orders are stored, so excludedBy finds a pair whichever state is asked.
    EXCLUDING_PAIRS.add(List.of(first, second));
    EXCLUDING_PAIRS.add(List.of(second, first));
  }

  /** The type of a variable of the type once the state holds; unknown states leave it as it is. */
  public PhpType applyType(PhpType type) {
    return type;
  }

  /** Whether this state follows from the other one, so that checking it again tells nothing new. */
  public boolean coveredBy(Project project, PhpDfaBasedTypeState state, boolean global) {
    // By default a state is covered only by itself; project and global are not used here.
    return is(state);
  }

  /** Whether this state cannot hold when the other one does. */
  public boolean excludedBy(Project project, PhpDfaBasedTypeState state, boolean global) {
    // Only pairs given to registerPair count. List.of throws on a null state.
    return EXCLUDING_PAIRS.contains(List.of(this, state));
  }

  /** Whether the other state is this one. */
  public boolean is(PhpDfaBasedTypeState state) {
    return state == this;
  }

  @Override
  public String toString() {
    return myName;
  }
}
