// Stand-in of the host's API, written from this project's callers.
package com.intellij.model.search;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;

/**
 * Finds words in the project's files: the files under the project's base path whose PSI the PsiManager gives, within
 * the scope. The stand-in does not tell code from comments or strings, so the search contexts do not narrow it.
 */
public class SearchService {
  public static SearchService getInstance() {
    return ApplicationManager.getApplication().getService(SearchService.class);
  }

  public SearchWordQueryBuilder searchWord(Project project, String word) {
    return new SearchWordQueryBuilder() {
      private SearchScope myScope;
      private boolean myCaseSensitive = true;

      @Override
      public SearchWordQueryBuilder inContexts(SearchContext context, SearchContext... otherContexts) {
        return this;
      }

      @Override
      public SearchWordQueryBuilder inScope(SearchScope searchScope) {
        myScope = searchScope;
        return this;
      }

      @Override
      public SearchWordQueryBuilder caseSensitive(boolean caseSensitive) {
        myCaseSensitive = caseSensitive;
        return this;
      }

      @Override
      public Query<TextOccurrence> buildLeafOccurrenceQuery() {
        return consumer -> {
          VirtualFile root = project.getBasePath() == null ? null : LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
          return root == null || visitFiles(root, consumer);
        };
      }

      private boolean visitFiles(VirtualFile file, Processor<? super TextOccurrence> consumer) {
        if (file.isDirectory()) {
          for (VirtualFile child : file.getChildren()) if (!visitFiles(child, consumer)) return false;
          return true;
        }
        // A scope that is not a GlobalSearchScope, such as a LocalSearchScope, does not narrow the
        // files here, while IntelliJ keeps the search within any scope it is given.
        if (myScope instanceof GlobalSearchScope && !((GlobalSearchScope)myScope).contains(file)) return true;
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        return psiFile == null || visitLeaves(psiFile, consumer);
      }

      private boolean visitLeaves(PsiElement element, Processor<? super TextOccurrence> consumer) {
        if (element.getFirstChild() != null) {
          for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!visitLeaves(child, consumer)) return false;
          }
          return true;
        }
        String text = element.getText() == null ? "" : element.getText();
        // Only the first match in each leaf is reported, as a plain substring, whereas IntelliJ's
        // query reports each occurrence of the word.
        int offset = myCaseSensitive ? text.indexOf(word) : text.toLowerCase().indexOf(word.toLowerCase());
        return offset < 0 || consumer.process(TextOccurrence.of(element, offset));
      }
    };
  }
}
