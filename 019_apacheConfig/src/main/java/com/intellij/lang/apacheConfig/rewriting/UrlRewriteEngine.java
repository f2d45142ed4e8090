/*
 * Rewrites a URL taken from a PSI element using the rules of Apache config files found by walking
 * up from the element's directory to its content root. Directories are searched nearest first, and
 * each file's rules in order. The first rule that accepts the URL decides the result; null means
 * no rule applied.
 */
package com.intellij.lang.apacheConfig.rewriting;

import com.intellij.lang.apacheConfig.psi.ACFile;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttributeValue;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UrlRewriteEngine {
  private final Project myProject;

  public static UrlRewriteEngine getInstance(Project project) {
    return ServiceManager.getService(project, UrlRewriteEngine.class);
  }

  public UrlRewriteEngine(Project project) {
    myProject = project;
  }

  @Nullable
  public String applyRewriteRules(PsiElement psiElement) {
    // For an XML attribute value the unquoted value is used, otherwise the element's raw text.
    String url = psiElement instanceof XmlAttributeValue ? ((XmlAttributeValue)psiElement).getValue() : psiElement.getText();
    if (StringUtil.isEmpty(url)) return null;

    List<ACFile> files = getHtaccessFiles(psiElement);
    for (ACFile file:files) {
      List<RewriteRule> rules = file.getRewriteRules();
      for(RewriteRule rewriteRule:rules){
        try{
          if(!rewriteRule.canBeApplied(url)) continue;
          String rewritten = rewriteRule.apply(url);
          return rewritten;
        }
        catch (ProcessCanceledException ignore){
        }
      }
    }

    return null;
  }

  private List<ACFile> getHtaccessFiles(PsiElement psiElement) {
    List<ACFile> result = new ArrayList<ACFile>();
    PsiFile containingFile = psiElement.getContainingFile();
    // An element not backed by a real file gets an empty list, so applyRewriteRules returns null.
    if (containingFile == null || containingFile.getVirtualFile() == null) return result;

    VirtualFile contentRoot = ProjectRootManager.getInstance(psiElement.getProject()).getFileIndex().getContentRootForFile(containingFile.getVirtualFile());
    PsiDirectory dir = containingFile.getParent();
    while (dir != null) {
      ACFile htaccessFile = lookupForHtaccess(dir);
      if (htaccessFile != null) result.add(htaccessFile);

      // Stops once the content root has been checked. If the file lies under no content root,
      // contentRoot is null and the walk runs up to the filesystem root.
      if (dir.getVirtualFile().equals(contentRoot)) break;
      dir = dir.getParent();
    }
    return result;
  }

  private ACFile lookupForHtaccess(PsiDirectory dir) {
    // Takes the first ACFile in the directory listing, whatever its name.
    for(PsiFile file : dir.getFiles()) {
      if (file instanceof ACFile) return (ACFile)file;
    }

    return null;
  }
}
