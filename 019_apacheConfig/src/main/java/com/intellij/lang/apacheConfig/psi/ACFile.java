package com.intellij.lang.apacheConfig.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.apacheConfig.rewriting.RewriteCond;
import com.intellij.lang.apacheConfig.rewriting.RewriteRule;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * An Apache config file (.htaccess): its directives, one a line, and the RewriteRules among them.
 */
public class ACFile implements PsiFile {
  private final VirtualFile myVirtualFile;
  private final PsiDirectory myParent;
  private final String myText;

  public ACFile(VirtualFile virtualFile, PsiDirectory parent, String text) {
    myVirtualFile = virtualFile;
    myParent = parent;
    myText = text;
  }

  /**
   * Blank lines, comments and section tags such as &lt;IfModule&gt; are skipped; a line ending in a backslash goes
   * on in the next line; an argument in double quotes may hold spaces.
   */
  public List<ACDirectiveBase> getDirectives() {
    List<ACDirectiveBase> result = new ArrayList<>();
    // Joins continued lines first. A backslash right before an LF or CRLF becomes one space, so a
    // rule split over two lines reads as one directive.
    String text = myText.replaceAll("\\\\\\r?\\n", " ");
    for (String line : text.split("\\r?\\n")) {
      String trimmed = line.trim();
      // "<" covers opening and closing section tags. The directives inside a section still count,
      // as if the section were not there.
      if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("<")) continue;
      List<String> words = new ArrayList<>();
      StringBuilder word = new StringBuilder();
      boolean quoted = false;
      // The extra space flushes the last word. Quotes toggle quoting and are dropped, so "a b"
      // gives the one word a b. An unclosed quote runs to the line end.
      for (char c : (trimmed + " ").toCharArray()) {
        if (c == '"') quoted = !quoted;
        else if (Character.isWhitespace(c) && !quoted) {
          if (word.length() > 0) words.add(word.toString());
          word.setLength(0);
        }
        else word.append(c);
      }
      result.add(new ACDirectiveBase(this, trimmed, words.get(0), words.subList(1, words.size())));
    }
    return result;
  }

  /**
   * The RewriteRule directives in file order, each with the RewriteCond directives between it and the rule before it;
   * none when the rewrite engine is off. A rule without a substitution, or with a broken pattern in it or in one of its
   * conditions, is left out.
   */
  public List<RewriteRule> getRewriteRules() {
    List<RewriteRule> result = new ArrayList<>();
    // With the engine off, the file has no rules, whatever it lists.
    if (!isRewriteEngineOn()) return result;
    VirtualFile directory = myVirtualFile != null ? myVirtualFile.getParent() : null;
    List<RewriteCond> conditions = new ArrayList<>();
    boolean broken = false;
    for (ACDirectiveBase directive : getDirectives()) {
      List<String> args = directive.getArguments();
      // The third argument, if there is one, holds the flags, e.g. [NC,OR].
      String flags = args.size() > 2 ? args.get(2) : null;
      if (directive.getName().equalsIgnoreCase("RewriteCond") && args.size() >= 2) {
        try {
          conditions.add(new RewriteCond(args.get(0), args.get(1), flags, directory));
        }
        catch (PatternSyntaxException e) {
          // A broken condition drops only the next rule, not the whole file.
          broken = true;
        }
      }
      else if (directive.getName().equalsIgnoreCase("RewriteRule")) {
        try {
          if (args.size() >= 2 && !broken) result.add(new RewriteRule(args.get(0), args.get(1), flags, conditions));
        }
        catch (PatternSyntaxException ignore) {
        }
        // Conditions bind only to the next rule; every rule, kept or not, starts a fresh set.
        conditions = new ArrayList<>();
        broken = false;
      }
    }
    return result;
  }

  /**
   * As Apache reads it: the last RewriteEngine directive of the file says whether its rules apply, a file without one
   * follows the nearest .htaccess file above it, and the engine is off where none turns it on.
   */
  public boolean isRewriteEngineOn() {
    String setting = null;
    for (ACDirectiveBase directive : getDirectives()) {
      if (directive.getName().equalsIgnoreCase("RewriteEngine") && !directive.getArguments().isEmpty()) {
        setting = directive.getArguments().get(0);
      }
    }
    // Any value other than "on", case ignored, means off.
    if (setting != null) return setting.equalsIgnoreCase("on");
    // Starts one level above the file's own directory. The first directory up that holds any
    // ACFile decides, by that file's own rule.
    for (PsiDirectory dir = myParent != null ? myParent.getParent() : null; dir != null; dir = dir.getParent()) {
      for (PsiFile file : dir.getFiles()) {
        if (file instanceof ACFile) return ((ACFile)file).isRewriteEngineOn();
      }
    }
    return false;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  public PsiDirectory getContainingDirectory() {
    return myParent;
  }

  @Override
  public String getName() {
    return myVirtualFile != null ? myVirtualFile.getName() : ".htaccess";
  }

  @Override
  public Project getProject() {
    return myParent != null ? myParent.getProject() : null;
  }

  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public String getText() {
    return myText;
  }
}
