/*
 * Adds gutter markers to WordPress hook registration calls that navigate to the places where the
 * same hook is invoked. All the work happens in `collectSlowLineMarkers`, because
 * `getLineMarkerInfo` returns null for every element. For each element it resolves a hook from the
 * registration call and stops if WordPress support is off. It then asks `WPHooksIndex` for files
 * containing the hook and walks each file's PSI with a collector that keeps matching invocation
 * calls. A marker is added only when at least one invocation was found and the call has a name
 * node; its tooltip and navigation share the same collected list.
 */
package com.jetbrains.php.wordpress.hooks;

import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Function;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.wordpress.WPBundle;
import com.jetbrains.php.wordpress.settings.WPDataService;

import icons.WordPressIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class WPHookRegistrationLineMarkerProvider implements LineMarkerProvider {

  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    // The index lookup and whole-file visits this marker needs are done only in
    // `collectSlowLineMarkers`.
    return null;
  }

  @Override
  public void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements,
                                     @NotNull Collection<? super LineMarkerInfo<?>> result) {
    for (PsiElement element : elements) {
      handlePotentialHook(element, result);
    }
  }

  private static void handlePotentialHook(PsiElement element, Collection<? super LineMarkerInfo<?>> result) {
    // check if function call is in hook registration
    WPHook hook = WPHookUtils.getPotentialHookFromRegistration(element, true);
    // A null hook means the element is not a hook registration call, so no marker is made.
    if (hook == null) {
      return;
    }

    //check if this is WordPress project
    WPDataService dataService = WPDataService.getInstance(element.getProject());
    if (!dataService.isEnabled()) {
      return;
    }

    // check if any file mentions this hook at all
    Collection<VirtualFile> filesWithKeys = FileBasedIndex.getInstance()
      .getContainingFiles(WPHooksIndex.KEY, hook, GlobalSearchScope.allScope(element.getProject()));
    if (filesWithKeys.isEmpty()) {
      return;
    }

    //collect invocations of the hook in these files
    MyHooksInvocationCollector visitor = new MyHooksInvocationCollector(hook);
    for (VirtualFile vFile : filesWithKeys) {
      PsiFile file = element.getManager().findFile(vFile);
      // Files with no PSI are skipped.
      if (file == null) {
        continue;
      }
      file.accept(visitor);
    }
    if (visitor.myInvocations.isEmpty()) {
      return;
    }
    String title = WPBundle.message("wp.choose.invocation.of.hook.0", hook);
    // The cast assumes that the element is a function reference whenever a hook was found for it.
    FunctionReference reference = (FunctionReference)element;
    ASTNode nameNode = reference.getNameNode();
    PsiElement nameElement = nameNode == null ? null : nameNode.getPsi();
    if (nameElement != null) {
      // The marker is placed on the call's name element, with a zero-length range at the call's
      // text offset.
      result.add(new LineMarkerInfo<>(nameElement,
                                      new TextRange(element.getTextOffset(), element.getTextOffset()),
                                      WordPressIcons.ImplementingHook,
                                      new OverriddenHookTooltipGenerator(visitor.myInvocations),
                                      new DefaultGutterIconNavigationHandler<PsiElement>(visitor.myInvocations, title),
                                      GutterIconRenderer.Alignment.LEFT));
    }
  }

  private static final class MyHooksInvocationCollector extends PhpRecursiveElementVisitor {
    private final List<FunctionReference> myInvocations = new ArrayList<>();
    private final WPHook myHookName;

    private MyHooksInvocationCollector(WPHook hookName) {
      myHookName = hookName;
    }

    @Override
    public void visitPhpFunctionCall(FunctionReference reference) {
      // Calling super first lets nested calls, such as calls inside arguments, be visited too.
      super.visitPhpFunctionCall(reference);
      String name = reference.getName();
      // Only calls whose name maps to a hook type are considered, and that type must match as well
      // as the hook name.
      WPHookType type = WPHookType.findByInvocationMethod(name);
      if (type == null) {
        return;
      }
      WPHookName currentParameter = WPHookUtils.getHookNameFromInvocation(reference, false);
      if (myHookName.equals(currentParameter, type)) {
        myInvocations.add(reference);
      }
    }
  }

  private static final class OverriddenHookTooltipGenerator implements Function<PsiElement, String> {
    private final List<? extends FunctionReference> myInvocations;

    private OverriddenHookTooltipGenerator(List<? extends FunctionReference> invocations) {
      myInvocations = invocations;
    }

    @Override
    public String fun(PsiElement psiElement) {
      // More than six invocations gives a generic message instead of a file list. For example,
      // seven invocations produce the generic text, while three invocations in two files list two
      // names.
      if (myInvocations.size() > 6) {
        return WPBundle.message("wp.has.invocations");
      }
      StringBuilder sb = new StringBuilder();
      sb.append(WPBundle.message("wp.is.invoked.in")).append("<br/>");
      Set<String> fileNames = new HashSet<>();
      boolean hasRealInvocations = false;
      for (FunctionReference invocation : myInvocations) {
        PsiFile file = invocation.getContainingFile();
        if (file == null) {
          continue;
        }
        final String fileName = file.getName();
        // Duplicates are removed by file name only, so two files with the same name in different
        // directories are listed once.
        if (!fileNames.contains(fileName)) {
          sb.append(" '").append(fileName).append("'").append("<br/>");
          fileNames.add(fileName);
        }
        hasRealInvocations = true;
      }
      // If no invocation had a containing file, the generic message is used instead of an empty
      // list.
      return hasRealInvocations ? sb.toString() : WPBundle.message("wp.has.invocations");
    }
  }
}
