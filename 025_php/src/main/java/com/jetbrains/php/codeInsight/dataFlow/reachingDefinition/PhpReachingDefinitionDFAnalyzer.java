package com.jetbrains.php.codeInsight.dataFlow.reachingDefinition;

import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;

/**
 * Tells from a condition whether the flow past it has one thing defined, such as the method a {@code method_exists()}
 * guard checks: subclasses recognize the guard; {@code !}, {@code &&} and {@code ||} combine what the parts tell.
 */
public class PhpReachingDefinitionDFAnalyzer extends PhpConditionDFAnalyzer<PhpReachingDefinitionDFAnalyzer.Result> {
  @Override
  public Result and(Result value1, Result value2, boolean result) {
    // On the true branch of &&, both parts held, so the facts of both combine. On the false
    // branch, either part may have failed, so only what both tell survives.
    return result ? Result.union(value1, value2) : Result.intersection(value1, value2);
  }

  @Override
  public Result or(Result value1, Result value2, boolean result) {
    // || is the dual: its true branch means only that either part held, while its false branch
    // means both failed.
    return result ? Result.intersection(value1, value2) : Result.union(value1, value2);
  }

  @Override
  protected Result getEmpty() {
    return Result.EMPTY;
  }

  /** Whether the thing is defined, or known to be undefined, on the branch; neither when the condition tells nothing. */
  public static class Result {
    /** What a condition that tells nothing gives; the same instance each time. */
    public static final Result EMPTY = new Result();

    /**
     * EMPTY is shared, so the setters must never be called on it.
     */
    private boolean myDefined;
    private boolean myUndefined;

    public boolean isDefined() {
      return myDefined;
    }

    public void setDefined(boolean defined) {
      myDefined = defined;
    }

    public boolean isUndefined() {
      return myUndefined;
    }

    public void setUndefined(boolean undefined) {
      myUndefined = undefined;
    }

    /**
     * Records what the branch tells in the flags (defined, or known undefined); true when it tells nothing, so that a
     * walk back along the flow goes on past it.
     */
    public boolean apply(com.intellij.openapi.util.Ref<Boolean> defined, com.intellij.openapi.util.Ref<Boolean> undefined) {
      if (myDefined) defined.set(Boolean.TRUE);
      if (myUndefined) undefined.set(Boolean.TRUE);
      // For example, a result with only the defined flag sets defined and returns false, which
      // stops the walk on that path.
      return !myDefined && !myUndefined;
    }

    /** What both parts tell when both hold. */
    static Result union(Result first, Result second) {
      Result result = new Result();
      result.myDefined = first.myDefined || second.myDefined;
      // Defined wins over undefined: defined from one part and undefined from the other gives only
      // defined.
      result.myUndefined = !result.myDefined && (first.myUndefined || second.myUndefined);
      // A result with neither flag is returned as EMPTY, never as a fresh object.
      return result.myDefined || result.myUndefined ? result : EMPTY;
    }

    /** What both parts tell when either may hold. */
    static Result intersection(Result first, Result second) {
      Result result = new Result();
      result.myDefined = first.myDefined && second.myDefined;
      // A flag survives only when both parts set it. Defined in one part and undefined in the
      // other gives EMPTY.
      result.myUndefined = first.myUndefined && second.myUndefined;
      return result.myDefined || result.myUndefined ? result : EMPTY;
    }
  }
}
