package com.intellij.lang.apacheConfig;

import com.intellij.lang.ASTNode;
import com.intellij.lang.apacheConfig.documentation.ACDocumentationProvider;
import com.intellij.lang.apacheConfig.psi.ACDirectiveBase;
import com.intellij.lang.apacheConfig.psi.ACFile;
import com.intellij.lang.apacheConfig.psi.schema.ACDirectiveIndex;
import com.intellij.lang.apacheConfig.rewriting.RewriteRule;
import com.intellij.lang.apacheConfig.rewriting.UrlRewriteEngine;
import com.intellij.mock.MockProject;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlAttributeValue;
import org.jdom.Element;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ApacheConfigTest {
  private final MockProject project = new MockProject();

  @Test
  void fileTypeTakesItsDescriptionFromTheBundle() {
    assertEquals("Apache config", ApacheConfigFileType.FILE_TYPE.getDescription());
    assertSame(ApacheConfigLanguage.INSTANCE, ApacheConfigFileType.FILE_TYPE.getLanguage());
  }

  @Test
  void directiveIndexReadsTheShippedCatalogue() {
    ACDirectiveIndex index = ACDirectiveIndex.shared();
    ACDirectiveIndex.DirectiveEntry rule = index.resolve("RewriteRule");
    assertEquals("mod_rewrite", rule.getModule());
    assertEquals(List.of("server config", "virtual host", "directory", ".htaccess"), rule.getContext());
    assertFalse(rule.isSection());
    assertTrue(index.resolve("Files").isSection());
    assertNull(index.resolve("NoSuchDirective"));
    assertEquals(java.util.Set.of("core", "mod_dir", "mod_rewrite"), index.getModules());
  }

  @Test
  void directiveEntryNeedsSyntaxContextOverrideAndDescription() {
    Element directive = new Element("directive").setAttribute("name", "X");
    for (String key : new String[]{"Syntax", "Context", "Override"}) directive.addContent(new Element(key).setText(key));
    assertNull(ACDirectiveIndex.DirectiveEntry.create(directive, "m"));
    directive.addContent(new Element("Description").setText("d"));
    assertEquals("m", ACDirectiveIndex.DirectiveEntry.create(directive, "m").getModule());
  }

  @Test
  void documentationOfAKnownDirective() {
    ACFile file = new ACFile(null, null, "# comment\n<IfModule mod_rewrite.c>\n  RewriteEngine on\n</IfModule>\nUnknownOne x\n");
    List<ACDirectiveBase> directives = file.getDirectives();
    ACDocumentationProvider provider = new ACDocumentationProvider();
    String doc = provider.generateDoc(directives.get(0), null);
    assertEquals("<b>Description:</b> Enables or disables runtime rewriting engine<br><b>Syntax: </b>RewriteEngine on|off<br>" +
                 "<b>Module: </b>mod_rewrite<br><b>Context: </b>[server config, virtual host, directory, .htaccess]<br>", doc);
    assertEquals(List.of("https://httpd.apache.org/docs/current/mod/mod_rewrite.html#rewriteengine"),
                 provider.getUrlFor(directives.get(0), null));
    assertNull(provider.generateDoc(directives.get(1), null));
    assertNull(provider.getUrlFor(directives.get(1), null));
  }

  @Test
  void rewriteRulesOfTheNearestHtaccessApplyFirst() {
    VirtualFile rootFile = vf("root", null);
    VirtualFile subFile = vf("sub", rootFile);
    Dir outside = new Dir(vf("outside", null), null);
    Dir root = new Dir(rootFile, outside);
    Dir sub = new Dir(subFile, root);
    outside.files.add(new ACFile(null, outside, "RewriteRule ^(.*)$ outside/$1"));
    root.files.add(new ACFile(null, root, "RewriteRule ^item/([0-9]+)$ item.php?id=$1\nRewriteRule ^page/(.*) p.php?name=$1"));
    sub.files.add(new ACFile(null, sub, "RewriteRule \"^page/(a b)\" sub.php?n=$1 [L]"));
    Html html = new Html(sub);
    sub.files.add(html);
    project.registerService(ProjectRootManager.class, new ProjectRootManager() {
      @Override
      public VirtualFile[] getContentRoots() {
        return new VirtualFile[]{rootFile};
      }
    });
    UrlRewriteEngine engine = UrlRewriteEngine.getInstance(project);
    assertEquals("item.php?id=12", engine.applyRewriteRules(html.value("/item/12")));
    assertEquals("sub.php?n=a b", engine.applyRewriteRules(html.value("page/a b")));
    assertEquals("p.php?name=x", engine.applyRewriteRules(html.value("page/x")));
    // the directory above the content root is not consulted
    assertNull(engine.applyRewriteRules(html.value("other.html")));
    assertNull(engine.applyRewriteRules(html.value("")));
  }

  @Test
  void rewriteRuleFlagsNegationAndDash() {
    RewriteRule noCase = new RewriteRule("^Item/(\\d+)$", "show/$1/$2", "[L,NC]");
    assertTrue(noCase.canBeApplied("item/7?x=1"));
    assertEquals("show/7/", noCase.apply("item/7"));
    assertFalse(new RewriteRule("^Item/(\\d+)$", "show", null).canBeApplied("item/7"));
    RewriteRule negated = new RewriteRule("!\\.php$", "index.php", null);
    assertTrue(negated.canBeApplied("a.html"));
    assertFalse(negated.canBeApplied("a.php"));
    assertEquals("a.html", new RewriteRule("^a", "-", null).apply("a.html"));
    assertEquals(1, new ACFile(null, null, "RewriteRule ([ x\nRewriteRule a\nRewriteRule a b").getRewriteRules().size());
  }

  @Test
  void fallbackResourceOfAnHtaccessFile() {
    VirtualFile htaccess = vf(".htaccess", null);
    ACFile file = new ACFile(htaccess, null, "FallbackResource /old.php\nDirectoryIndex index.html\nfallbackresource /index.php\n");
    project.registerService(PsiManager.class, new PsiManager(project) {
      @Override
      public PsiFile findFile(VirtualFile f) {
        return f == htaccess ? file : null;
      }
    });
    assertEquals("/index.php", new FallbackResourceComputable(project, htaccess).compute());
    assertNull(new FallbackResourceComputable(project, vf("other", null)).compute());
    assertNull(FallbackResourceKt.getFallbackResource(new ACFile(null, null, "Options -Indexes")));
    assertNull(FallbackResourceKt.getFallbackResource(new ACFile(null, null, "FallbackResource /i.php\nFallbackResource disabled")));
  }

  private static VirtualFile vf(String name, VirtualFile parent) {
    return new VirtualFile() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public VirtualFile getParent() {
        return parent;
      }
    };
  }

  private class Dir implements PsiDirectory {
    final VirtualFile file;
    final Dir parent;
    final List<PsiFile> files = new ArrayList<>();

    Dir(VirtualFile file, Dir parent) {
      this.file = file;
      this.parent = parent;
    }

    public VirtualFile getVirtualFile() { return file; }
    public PsiDirectory getParent() { return parent; }
    public PsiFile[] getFiles() { return files.toArray(PsiFile.EMPTY_ARRAY); }
    public ASTNode getNode() { return null; }
    public String getText() { return null; }
  }

  private class Html implements PsiFile {
    final Dir dir;
    final VirtualFile file;

    Html(Dir dir) {
      this.dir = dir;
      file = vf("index.html", dir.file);
    }

    XmlAttributeValue value(String text) {
      return new XmlAttributeValue() {
        public String getValue() { return text; }
        public ASTNode getNode() { return null; }
        public String getText() { return '"' + text + '"'; }
        public PsiElement getParent() { return Html.this; }
      };
    }

    public VirtualFile getVirtualFile() { return file; }
    public PsiDirectory getContainingDirectory() { return dir; }
    public String getName() { return file.getName(); }
    public Project getProject() { return project; }
    public ASTNode getNode() { return null; }
    public String getText() { return ""; }
  }
}
