/*
 * Checks three parts of the WordPress plugin against the loaded platform. The first is that the
 * registered template factory offers one WordPress template whose generation turns the project's
 * setting on. The second is that folder validation demands both wp-admin and wp-includes. The
 * third is that a hook registration gets a line marker naming the files that invoke the hook. The
 * hook test builds its PHP files from the Call and Str classes at the end, lets a replaced
 * PsiManager find them by VirtualFile, and indexes each file with the hooks index before asking
 * the PHP line marker provider.
 */
package com.jetbrains.php.wordpress;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.codeInsight.daemon.LineMarkerProviders;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.mock.MockProject;
import com.intellij.mock.MockPsiFile;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.wordpress.generation.WPTemplatesFactory;
import com.jetbrains.php.wordpress.hooks.WPHooksIndex;
import com.jetbrains.php.wordpress.settings.WPDataService;
import icons.PhpIcons;
import icons.WordPressIcons;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class WordPressTest {
  /**
   * One element type, tagged with the PHP language, is shared by every fake node that Call and Str
   * build.
   */
  private static final IElementType PHP = new IElementType("PHP_ELEMENT", PhpLanguage.INSTANCE);

  @BeforeAll
  static void loadPlugins() {
    // The tests look up the template factory, line marker providers and index extensions through
    // extension points, so plugins are loaded once before any test runs.
    PluginManagerCore.loadPlugins();
  }

  @Test
  void templatesFactoryOffersTheWordPressTemplateThatMakesWordPressProjects() {
    // The factory is taken from the registered extensions rather than constructed, so the test
    // also proves it is registered.
    ProjectTemplatesFactory factory = new ExtensionPointName<ProjectTemplatesFactory>("com.intellij.projectTemplatesFactory")
      .getExtensionList().stream().filter(WPTemplatesFactory.class::isInstance).findFirst().orElseThrow();
    assertArrayEquals(new String[]{"PHP"}, factory.getGroups());
    assertSame(PhpIcons.PhpIcon, factory.getGroupIcon("PHP"));
    ProjectTemplate[] templates = factory.createTemplates("PHP", null);
    assertEquals(1, templates.length);
    assertSame(WordPressIcons.WordPressLogo, templates[0].getIcon());

    MockProject project = new MockProject();
    // A fresh project starts disabled, so the assertion after generation shows that generating is
    // what switches support on.
    assertFalse(WPDataService.getInstance(project).isEnabled());
    @SuppressWarnings("unchecked") DirectoryProjectGenerator<Object> generator = (DirectoryProjectGenerator<Object>)templates[0];
    // Null is passed for every remaining argument, so enabling WordPress here depends on none of
    // them.
    generator.generateProject(project, null, null, null);
    assertTrue(WPDataService.getInstance(project).getState().enabled);
  }

  @Test
  void folderValidationNeedsWpAdminAndWpIncludes(@TempDir Path dir) throws IOException {
    Files.createDirectories(dir.resolve("wp-admin"));
    String message = WPBundle.message("wp.settings.validate.directory.message");
    // With only wp-admin present the folder is rejected with the message; a blank path gets the
    // same message, and once wp-includes exists the result is null, meaning valid.
    assertEquals(message, WPUtil.validateWPFolder(dir.toString()));
    assertEquals(message, WPUtil.validateWPFolder(" "));
    Files.createDirectories(dir.resolve("wp-includes"));
    assertNull(WPUtil.validateWPFolder(dir.toString()));

    WPDataService.State state = new WPDataService.State();
    state.wpPath = dir.resolve("missing").toString();
    // With support off the path is not checked, so a folder that does not exist passes; setting
    // enabled makes the same path fail.
    assertTrue(WPUtil.isValid(state));
    state.enabled = true;
    assertFalse(WPUtil.isValid(state));
  }

  @Test
  void hookRegistrationIsMarkedWithTheFilesInvokingTheHook() {
    MockProject project = new MockProject();
    Map<VirtualFile, PsiFile> files = new HashMap<>();
    // Maps each fake VirtualFile back to the PsiFile the helper built, so code resolving the
    // indexed files to PSI gets these trees.
    project.registerService(PsiManager.class, new PsiManager(project) {
      @Override
      public PsiFile findFile(VirtualFile file) {
        return files.get(file);
      }
    });
    Call registration = new Call("add_action", new Str("wp_marker_init"), new Str("setup"));
    file(project, files, "plugin.php", registration);
    // An action of the same name is invoked in two files; the filter of that name and another action do not count.
    file(project, files, "a.php", new Call("do_action", new Str("wp_marker_init")));
    // The only call in b.php that counts is DO_ACTION nested inside printf, so b.php appearing in
    // the tooltip shows that nested calls are found and the name is matched regardless of case.
    file(project, files, "b.php", new Call("printf", new Call("DO_ACTION", new Str("wp_marker_init"))),
         new Call("apply_filters", new Str("wp_marker_init")), new Call("do_action", new Str("other")));

    LineMarkerProvider provider = LineMarkerProviders.getInstance().forLanguage(PhpLanguage.INSTANCE);
    // Before any state is loaded the service is disabled, and the provider gives no marker even
    // though the index holds the invoking files.
    assertTrue(markers(provider, registration).isEmpty());

    WPDataService.State state = new WPDataService.State();
    state.enabled = true;
    WPDataService.getInstance(project).loadState(state);
    List<LineMarkerInfo<?>> markers = markers(provider, registration);
    // Two invoking files still give one marker; they are gathered into its tooltip.
    assertEquals(1, markers.size());
    LineMarkerInfo<?> marker = markers.get(0);
    // The marker sits on the add_action name leaf, not on the whole call.
    assertSame(registration.getNameNode(), marker.getElement());
    assertSame(WordPressIcons.ImplementingHook, marker.getIcon());
    String tooltip = marker.getLineMarkerTooltip();
    assertTrue(tooltip.startsWith(WPBundle.message("wp.is.invoked.in") + "<br/>"));
    assertTrue(tooltip.contains(" 'a.php'<br/>") && tooltip.contains(" 'b.php'<br/>"));
    // plugin.php only registers the hook, so it is not listed among the invoking files.
    assertFalse(tooltip.contains("plugin.php"));
  }

  private static List<LineMarkerInfo<?>> markers(LineMarkerProvider provider, PsiElement element) {
    List<LineMarkerInfo<?>> result = new ArrayList<>();
    // The slow pass is the one asked, and it gets only the registration call as input.
    provider.collectSlowLineMarkers(List.of(element), result);
    return result;
  }

  /** Builds a PHP file of the calls, for the project's PSI manager to find, and indexes it. */
  private static void file(MockProject project, Map<VirtualFile, PsiFile> files, String name, PsiElement... calls) {
    MockPsiFile file = new MockPsiFile(name, PhpLanguage.INSTANCE, project);
    file.addChildren(calls);
    VirtualFile vFile = new VirtualFile() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public VirtualFile getParent() {
        return null;
      }
    };
    files.put(vFile, file);
    // Takes the registered instance of the hooks index, as with the template factory above.
    FileBasedIndexExtension<?, ?> index = FileBasedIndexExtension.EXTENSION_POINT_NAME.getExtensionList().stream()
      .filter(WPHooksIndex.class::isInstance).findFirst().orElseThrow();
    // The content offers only the file and its PSI, so what the index records comes from the fake
    // tree.
    FileBasedIndex.getInstance().indexFile(index, new FileContent() {
      @Override
      public VirtualFile getFile() {
        return vFile;
      }

      @Override
      public PsiFile getPsiFile() {
        return file;
      }
    });
  }

  /**
   * A fake function call whose children are the name leaf followed by the parameters, so a walk of
   * the tree reaches nested calls; getName gives the name with its case as written.
   */
  private static final class Call extends CompositePsiElement implements FunctionReference {
    private final LeafPsiElement myName;
    private final PsiElement[] myParameters;

    Call(String name, PsiElement... parameters) {
      super(PHP);
      myName = new LeafPsiElement(PHP, name);
      myParameters = parameters;
      addChildren(myName);
      addChildren(parameters);
    }

    @Override
    public String getName() {
      return myName.getText();
    }

    @Override
    public ASTNode getNameNode() {
      return myName;
    }

    @Override
    public PsiElement[] getParameters() {
      return myParameters;
    }

    @Override
    public void navigate(boolean requestFocus) {
    }
  }

  /**
   * A fake string literal: Str("wp_marker_init") has the child text 'wp_marker_init', quotes
   * included, while getContents gives wp_marker_init without them.
   */
  private static final class Str extends CompositePsiElement implements StringLiteralExpression {
    private final String myContents;

    Str(String contents) {
      super(PHP);
      myContents = contents;
      addChildren(new LeafPsiElement(PHP, "'" + contents + "'"));
    }

    @Override
    public String getContents() {
      return myContents;
    }
  }
}
