package com.intellij.lang.apacheConfig.psi;

import com.intellij.lang.ASTNode;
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
    String text = myText.replaceAll("\\\\\\r?\\n", " ");
    for (String line : text.split("\\r?\\n")) {
      String trimmed = line.trim();
      if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("<")) continue;
      List<String> words = new ArrayList<>();
      StringBuilder word = new StringBuilder();
      boolean quoted = false;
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
   * The RewriteRule directives in file order; a rule without a substitution or with a broken pattern is left out.
   */
  public List<RewriteRule> getRewriteRules() {
    List<RewriteRule> result = new ArrayList<>();
    for (ACDirectiveBase directive : getDirectives()) {
      List<String> args = directive.getArguments();
      if (!directive.getName().equalsIgnoreCase("RewriteRule") || args.size() < 2) continue;
      try {
        result.add(new RewriteRule(args.get(0), args.get(1), args.size() > 2 ? args.get(2) : null));
      }
      catch (PatternSyntaxException ignore) {
      }
    }
    return result;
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
