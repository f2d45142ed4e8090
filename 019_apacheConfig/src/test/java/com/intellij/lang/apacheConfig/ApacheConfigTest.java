/*
 * Exercises the Apache config support against real files in a temporary folder: URL rewriting
 * through the engine and through single .htaccess files, RewriteRule flags, negation and "-", the
 * shipped directive catalogue, generated documentation, and FallbackResource lookup. write
 * overwrites a file on disk and returns its VirtualFile, file parses a path into an ACFile, and
 * rewrite applies the first rule of a file that accepts the URL, so several tests rewrite one
 * .htaccess and parse it again.
 */
package com.intellij.lang.apacheConfig;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.apacheConfig.psi.ACDirectiveBase;
import com.intellij.lang.apacheConfig.psi.ACFile;
import com.intellij.lang.apacheConfig.psi.schema.ACDirectiveIndex;
import com.intellij.lang.apacheConfig.rewriting.RewriteRule;
import com.intellij.lang.apacheConfig.rewriting.UrlRewriteEngine;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.mock.MockProject;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlAttributeValue;
import org.jdom.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ApacheConfigTest {
  @TempDir
  Path dir;

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.intellij.lang.apacheConfig").getFailures());
  }

  @Test
  void htaccessOnDiskRewritesAUrlUntilTheEngineIsOff() throws IOException {
    // Three levels: the temporary root holds a catch-all rule above the project's base folder
    // site, and site/sub has a rule but no RewriteEngine line of its own.
    write("RewriteEngine On\nRewriteRule ^(.*)$ outside/$1", ".htaccess");
    write("RewriteEngine on\nRewriteRule ^item/([0-9]+)$ item.php?id=$1\nRewriteRule ^page/(.*) p.php?name=$1", "site/.htaccess");
    write("RewriteRule \"^page/(a b)\" sub.php?n=$1 [L]", "site/sub/.htaccess");
    Project project = new MockProject("site", dir.resolve("site").toString(), false);
    Html html = new Html(project, write("", "site/sub/index.html"));
    UrlRewriteEngine engine = UrlRewriteEngine.getInstance(project);
    // The leading slash is dropped before matching, so item/12 misses ^page/(a b) in site/sub and
    // hits the first rule of site with $1 = 12.
    assertEquals("item.php?id=12", engine.applyRewriteRules(html.value("/item/12")));
    // the nearest .htaccess comes first; it follows the engine setting of the one above it
    assertEquals("sub.php?n=a b", engine.applyRewriteRules(html.value("page/a b")));
    assertEquals("p.php?name=x", engine.applyRewriteRules(html.value("page/x")));
    // the folder above the content root is not consulted
    assertNull(engine.applyRewriteRules(html.value("other.html")));
    // An empty URL fits only the catch-all ^(.*)$ of the root file, which lies outside the
    // project, so nothing rewrites it.
    assertNull(engine.applyRewriteRules(html.value("")));

    // The site file is overwritten with a trailing RewriteEngine Off; the engine is expected to
    // see the new text and treat this file, and the sub file that follows it, as off.
    write("RewriteEngine on\nRewriteRule ^item/([0-9]+)$ item.php?id=$1\nRewriteEngine Off", "site/.htaccess");
    assertNull(engine.applyRewriteRules(html.value("/item/12")));
    assertNull(engine.applyRewriteRules(html.value("page/a b")));
  }

  @Test
  void rewriteCondLinesBeforeARuleCount() throws IOException {
    // REQUEST_FILENAME is the .htaccess folder joined with the URL path, so the two negated file
    // tests let the rule through only when neither a file nor a folder exists there.
    write("""
            RewriteEngine On
            RewriteCond %{REQUEST_FILENAME} !-f
            RewriteCond %{REQUEST_FILENAME} !-d
            RewriteRule ^(.*)$ index.php?path=$1
            """, "site/.htaccess");
    write("body {}", "site/style.css");
    Files.createDirectories(dir.resolve("site/img"));
    ACFile htaccess = file("site/.htaccess");
    assertEquals("index.php?path=blog/1", rewrite(htaccess, "blog/1"));
    // style.css is a file, so -f holds and its negation stops the rule; img likewise fails !-d.
    assertNull(rewrite(htaccess, "style.css"));
    assertNull(rewrite(htaccess, "img"));

    write("""
            RewriteEngine On
            RewriteCond %{QUERY_STRING} ^id=(\\d+)$ [OR]
            RewriteCond %{REQUEST_URI} ^/legacy/(\\d+) [NC]
            RewriteCond %{HTTP_HOST} ^www\\.example\\.com$
            RewriteRule ^(show|LEGACY/.*) item.php?id=%1&from=$1
            RewriteCond %{REQUEST_URI} =/broken
            RewriteRule ^b(roken)$ b$1.php
            RewriteCond %{QUERY_STRING} ([ x
            RewriteRule ^(.*)$ never.php
            RewriteRule ^(.*)$ last.php?p=$1
            """, "site/.htaccess");
    htaccess = file("site/.htaccess");
    // Path show fits ^(show|LEGACY/.*) and the query id=7 fits the first condition, whose OR flag
    // then skips the REQUEST_URI test; the HTTP_HOST condition cannot be decided and does not stop
    // the rule, and %1 = 7 comes from the query match.
    assertEquals("item.php?id=7&from=show", rewrite(htaccess, "show?id=7"));
    // With no query the OR condition fails, so the NC test on /LEGACY/8 decides; it holds with %1
    // = 8, while $1 is the whole path LEGACY/8.
    assertEquals("item.php?id=8&from=LEGACY/8", rewrite(htaccess, "LEGACY/8"));
    // Only the second rule's pattern fits broken, and =/broken compares the REQUEST_URI for
    // equality; b plus $1 = roken gives broken.php.
    assertEquals("broken.php", rewrite(htaccess, "/broken"));
    // a rule whose condition does not hold is passed over, and one with a broken condition is left out
    assertEquals("last.php?p=show", rewrite(htaccess, "show"));
    // Four RewriteRule lines, less the one whose condition regex "([ x" has an unclosed group and
    // bracket and cannot compile.
    assertEquals(3, htaccess.getRewriteRules().size());
  }

  @Test
  void rewriteRuleFlagsNegationAndDash() {
    // The flag check upper-cases "[L,NC]" and finds NC among the comma-separated names; the query
    // ?x=1 is cut off before matching.
    RewriteRule noCase = new RewriteRule("^Item/(\\d+)$", "show/$1/$2", "[L,NC]", List.of());
    assertTrue(noCase.canBeApplied("item/7?x=1"));
    // $2 names a group the pattern lacks, so it adds nothing: show/ + 7 + / gives show/7/.
    assertEquals("show/7/", noCase.apply("item/7"));
    assertFalse(new RewriteRule("^Item/(\\d+)$", "show", null, List.of()).canBeApplied("item/7"));
    RewriteRule negated = new RewriteRule("!\\.php$", "index.php", null, List.of());
    // A "!" pattern applies when find fails; a.html has no .php ending, and an empty condition
    // list always passes.
    assertTrue(negated.canBeApplied("a.html"));
    assertFalse(negated.canBeApplied("a.php"));
    assertEquals("a.html", new RewriteRule("^a", "-", null, List.of()).apply("a.html"));
  }

  @Test
  void directiveIndexReadsTheShippedCatalogue() {
    ACDirectiveIndex index = ACDirectiveIndex.shared();
    ACDirectiveIndex.DirectiveEntry rule = index.resolve("RewriteRule");
    assertEquals(List.of("server config", "virtual host", "directory", ".htaccess"), rule.getContext());
    assertFalse(rule.isSection());
    assertTrue(index.resolve("Files").isSection());
    assertNull(index.resolve("NoSuchDirective"));
    assertEquals(java.util.Set.of("core", "mod_dir", "mod_rewrite"), index.getModules());

    // An entry with Syntax, Context and Override but no Description is expected to be refused with
    // null; with Description added, create keeps the module name given.
    Element directive = new Element("directive").setAttribute("name", "X");
    for (String key : new String[]{"Syntax", "Context", "Override"}) directive.addContent(new Element(key).setText(key));
    assertNull(ACDirectiveIndex.DirectiveEntry.create(directive, "m"));
    directive.addContent(new Element("Description").setText("d"));
    assertEquals("m", ACDirectiveIndex.DirectiveEntry.create(directive, "m").getModule());
  }

  @Test
  void documentationOfAKnownDirective() throws IOException {
    // The test expects the RewriteEngine line inside IfModule at index 0 and UnknownOne at index
    // 1, so neither the comment nor the section takes an index.
    write("# comment\n<IfModule mod_rewrite.c>\n  RewriteEngine on\n</IfModule>\nUnknownOne x\n", ".htaccess");
    List<ACDirectiveBase> directives = file(".htaccess").getDirectives();
    DocumentationProvider provider =
      new LanguageExtension<DocumentationProvider>("com.intellij.lang.documentationProvider").forLanguage(ApacheConfigLanguage.INSTANCE);
    String doc = provider.generateDoc(directives.get(0), null);
    assertEquals("<b>Description:</b> Enables or disables runtime rewriting engine<br><b>Syntax: </b>RewriteEngine on|off<br>" +
                 "<b>Module: </b>mod_rewrite<br><b>Context: </b>[server config, virtual host, directory, .htaccess]<br>", doc);
    assertEquals(List.of("https://httpd.apache.org/docs/current/mod/mod_rewrite.html#rewriteengine"),
                 provider.getUrlFor(directives.get(0), null));
    assertNull(provider.generateDoc(directives.get(1), null));
    assertNull(provider.getUrlFor(directives.get(1), null));
  }

  @Test
  void fallbackResourceOfAnHtaccessFile() throws IOException {
    Project project = new MockProject();
    VirtualFile htaccess = write("FallbackResource /old.php\nDirectoryIndex index.html\nfallbackresource /index.php\n", ".htaccess");
    // Both spellings are expected to count as FallbackResource and the later /index.php to win;
    // DirectoryIndex is ignored.
    assertEquals("/index.php", new FallbackResourceComputable(project, htaccess).compute());
    assertNull(new FallbackResourceComputable(project, write("FallbackResource /i.php", "a.txt")).compute());
    write("FallbackResource /i.php\nFallbackResource disabled", ".htaccess");
    assertNull(new FallbackResourceComputable(project, htaccess).compute());
  }

  private VirtualFile write(String text, String path) throws IOException {
    Files.createDirectories(dir.resolve(path).getParent());
    // Files.writeString replaces earlier content, which the tests rely on when they rewrite one
    // .htaccess; parent folders are created first.
    return LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve(path), text));
  }

  /** The file's PSI as the host builds it. */
  private ACFile file(String path) {
    return (ACFile)PsiManager.getInstance(new MockProject()).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(path)));
  }

  /** The first rule of the file that applies to the URL, applied. */
  private static String rewrite(ACFile file, String url) {
    // Rules are tried in file order and apply matches the URL again; null means no rule accepted
    // it.
    return file.getRewriteRules().stream().filter(rule -> rule.canBeApplied(url)).findFirst().map(rule -> rule.apply(url)).orElse(null);
  }

  /** A markup file on disk whose attribute values hold URLs. */
  private record Html(Project project, VirtualFile file) implements PsiFile {
    XmlAttributeValue value(String text) {
      return new XmlAttributeValue() {
        public String getValue() { return text; }
        public ASTNode getNode() { return null; }
        public String getText() { return '"' + text + '"'; }
        public PsiElement getParent() { return Html.this; }
      };
    }

    public Project getProject() { return project; }
    public VirtualFile getVirtualFile() { return file; }
    public PsiDirectory getContainingDirectory() { return PsiManager.getInstance(project).findDirectory(file.getParent()); }
    public String getName() { return file.getName(); }
    public ASTNode getNode() { return null; }
    public String getText() { return ""; }
  }
}
