// Stand-in of the host's API, written from this project's callers.
package com.intellij.model.search;

import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

public interface SearchWordQueryBuilder {
  SearchWordQueryBuilder inContexts(SearchContext context, SearchContext... otherContexts);

  SearchWordQueryBuilder inScope(SearchScope searchScope);

  SearchWordQueryBuilder caseSensitive(boolean caseSensitive);

  /** Each leaf element whose text holds the word. */
  Query<TextOccurrence> buildLeafOccurrenceQuery();
}
