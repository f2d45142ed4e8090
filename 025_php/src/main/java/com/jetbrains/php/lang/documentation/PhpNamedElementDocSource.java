package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.text.HtmlChunk;

/** Writes links to PHP elements in quick documentation. */
public final class PhpNamedElementDocSource {
  private PhpNamedElementDocSource() {
  }

  /** A link to the element of the fully qualified name, shown by its name relative to the namespace. */
  public static void appendLink(StringBuilder buf, String fqn, String namespace) {
    String shown = fqn;
    if (namespace != null && !namespace.equals("\\")) {
      String prefix = namespace.endsWith("\\") ? namespace : namespace + "\\";
      // The prefix match ignores case, as PHP names do: \A\B\C under namespace \a\b shows as C.
      if (fqn.regionMatches(true, 0, prefix, 0, prefix.length())) shown = fqn.substring(prefix.length());
    }
    // Only the shown name loses its leading backslash; the link target keeps the full name.
    if (shown.startsWith("\\")) shown = shown.substring(1);
    buf.append(HtmlChunk.link("psi_element://" + fqn, shown));
  }
}
