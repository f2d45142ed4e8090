// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import java.util.EnumSet;
import java.util.Set;

/** A resolve result with tags that tell how well it matches. */
public class JSTaggedResolveResult {
  /** How a result matches. */
  public enum ResolveResultTag {
    PARTIAL, EXCLUDED, TYPE_ONLY
  }

  public final JSResolveResult result;
  private final Set<ResolveResultTag> myTags;

  public JSTaggedResolveResult(JSResolveResult result, ResolveResultTag... tags) {
    this.result = result;
    myTags = tags.length == 0 ? EnumSet.noneOf(ResolveResultTag.class) : EnumSet.of(tags[0], tags);
  }

  public boolean hasTag(ResolveResultTag tag) {
    return myTags.contains(tag);
  }
}
