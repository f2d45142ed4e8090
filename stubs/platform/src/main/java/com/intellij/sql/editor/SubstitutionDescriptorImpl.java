// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.editor;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlTokens;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * A block recognized by the types from the opener token up through its parents ({@code path}); the node at
 * {@code blockIndex} of that path is the block, closed when its last children match one of the tail checks.
 */
public class SubstitutionDescriptorImpl implements SqlCloseBlockProcessorImpl.SubstitutionDescriptor {
  private final IElementType[] myPath;
  private final String myPrefix;
  private final String mySuffix;
  private final int myBlockIndex;
  private final TailCheck[] myTailChecks;

  public SubstitutionDescriptorImpl(IElementType @NotNull [] path, @NotNull String prefix, @NotNull String suffix, int blockIndex,
                                    TailCheck @NotNull ... tailChecks) {
    myPath = path;
    myPrefix = prefix;
    mySuffix = suffix;
    myBlockIndex = blockIndex;
    myTailChecks = tailChecks;
  }

  @Override
  public @Nullable PsiElement getBlock(@NotNull PsiElement opener) {
    PsiElement element = opener;
    PsiElement block = null;
    for (int i = 0; i < myPath.length; i++, element = element.getParent()) {
      if (element == null || PsiUtilCore.getElementType(element) != myPath[i]) return null;
      if (i == myBlockIndex) block = element;
    }
    return block;
  }

  @Override
  public boolean isClosed(@NotNull PsiElement block) {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement child : block.getChildren()) if (!SqlCloseBlockProcessorImpl.isBlank(child)) children.add(child);
    for (TailCheck check : myTailChecks) if (check.matches(children)) return true;
    return false;
  }

  @Override
  public @NotNull String getPrefix() {
    return myPrefix;
  }

  @Override
  public @NotNull String getSuffix(@NotNull PsiFile file, int offset) {
    return mySuffix;
  }

  /** A descriptor of MySQL blocks: its closing text ends with the statement delimiter in force at the caret. */
  public static class DelimiterAware extends SubstitutionDescriptorImpl {
    public DelimiterAware(IElementType @NotNull [] path, @NotNull String prefix, @NotNull String suffix, int blockIndex,
                          TailCheck @NotNull ... tailChecks) {
      super(path, prefix, suffix, blockIndex, tailChecks);
    }

    /** The suffix, then the last custom delimiter before the caret ({@code DELIMITER $$}), or {@code ;}. */
    @Override
    public @NotNull String getSuffix(@NotNull PsiFile file, int offset) {
      String delimiter = ";";
      for (PsiElement leaf = file.findElementAt(Math.max(0, offset - 1)); leaf != null; leaf = PsiTreeUtil.prevLeaf(leaf)) {
        if (PsiUtilCore.getElementType(leaf) == SqlTokens.MYSQL_DELIMITER_TOKEN && leaf.getTextRange().getEndOffset() <= offset) {
          delimiter = leaf.getText();
          break;
        }
      }
      return super.getSuffix(file, offset) + delimiter;
    }
  }

  /**
   * The closing tokens a block ends with: slots from first to last, each taking one of its types, mandatory or
   * optional. Matched from the block's last child backwards; an optional slot that does not match is skipped.
   */
  public static final class TailCheck {
    private final List<Set<IElementType>> mySlots;
    private final boolean[] myMandatory;

    private TailCheck(List<Set<IElementType>> slots, boolean[] mandatory) {
      mySlots = slots;
      myMandatory = mandatory;
    }

    /** One mandatory slot per type. */
    public static @NotNull TailCheck tail(IElementType @NotNull ... types) {
      List<Set<IElementType>> slots = new ArrayList<>();
      for (IElementType type : types) slots.add(Set.of(type));
      boolean[] mandatory = new boolean[types.length];
      Arrays.fill(mandatory, true);
      return new TailCheck(slots, mandatory);
    }

    /** The same slots, mandatory where the mask is true. */
    public @NotNull TailCheck mask(boolean @NotNull ... mandatory) {
      if (mandatory.length != mySlots.size()) throw new IllegalArgumentException("A mask needs one flag per slot: " + mySlots.size());
      return new TailCheck(mySlots, mandatory.clone());
    }

    public static @NotNull Builder builder() {
      return new Builder();
    }

    boolean matches(@NotNull List<PsiElement> children) {
      int child = children.size() - 1;
      for (int slot = mySlots.size() - 1; slot >= 0; slot--) {
        if (child >= 0 && mySlots.get(slot).contains(PsiUtilCore.getElementType(children.get(child)))) child--;
        else if (myMandatory[slot]) return false;
      }
      return true;
    }

    public static final class Builder {
      private final List<Set<IElementType>> mySlots = new ArrayList<>();
      private final List<Boolean> myMandatory = new ArrayList<>();

      /** A mandatory slot that takes any of the types. */
      public @NotNull Builder man(IElementType @NotNull ... types) {
        return add(true, types);
      }

      /** An optional slot that takes any of the types. */
      public @NotNull Builder opt(IElementType @NotNull ... types) {
        return add(false, types);
      }

      private Builder add(boolean mandatory, IElementType... types) {
        mySlots.add(Set.of(types));
        myMandatory.add(mandatory);
        return this;
      }

      public @NotNull TailCheck build() {
        boolean[] mandatory = new boolean[myMandatory.size()];
        for (int i = 0; i < mandatory.length; i++) mandatory[i] = myMandatory.get(i);
        return new TailCheck(List.copyOf(mySlots), mandatory);
      }
    }
  }
}
