package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the meta files of the current format: {@code override(\App\Factory::make(0), map(['user' => \App\User::class]))}
 * maps the keys given as the numbered argument of the function to types; {@code type(0)} gives the call the type of
 * the argument, {@code elementType(0)} that of the argument's elements. The tables are keyed by the function's signature.
 */
public final class PhpPBMetaBuilderNew {
  private PhpPBMetaBuilderNew() {
  }

  public static Map<String, PhpMetaTypeMappingsTable> getMap(Collection<? extends PsiFile> files) {
    Map<String, PhpMetaTypeMappingsTable> result = new HashMap<>();
    for (PsiFile file : files) {
      // `override(...)` calls are taken from anywhere in the file.
      for (FunctionReference call : PsiTreeUtil.findChildrenOfType(file, FunctionReference.class)) {
        if (!PhpLangUtil.equalsFunctionNames("override", call.getName())) continue;
        PsiElement[] arguments = call.getParameters();
        // The target and the mapping must both be calls; anything else is skipped.
        if (arguments.length < 2 || !(arguments[0] instanceof FunctionReference) || !(arguments[1] instanceof FunctionReference)) continue;
        FunctionReference target = (FunctionReference)arguments[0];
        FunctionReference mapping = (FunctionReference)arguments[1];
        int index = argumentIndex(target);
        // Created before the mapping kind is checked. An unknown mapping kind, or a `map()`
        // without an array, still leaves an empty table for the target.
        PhpMetaTypeMappingsTable table = result.computeIfAbsent(target.getSignature(), s -> new PhpMetaTypeMappingsTable());
        String mappingName = mapping.getName();
        if (PhpLangUtil.equalsFunctionNames("map", mappingName)) {
          PsiElement array = mapping.getParameter(0);
          if (array == null) continue;
          for (ArrayHashElement element : PsiTreeUtil.getChildrenOfTypeAsList(array, ArrayHashElement.class)) {
            String key = text(element.getKey());
            String type = text(element.getValue());
            // Pairs whose key or type is neither a string nor `X::class` are skipped.
            if (key != null && type != null) table.put(index, key, type);
          }
        }
        else if (PhpLangUtil.equalsFunctionNames("type", mappingName) || PhpLangUtil.equalsFunctionNames("elementType", mappingName)) {
          // `type`/`elementType` store the mapping's own argument position as text under a
          // reserved key. For example, `override(\F::make(0), type(1))` puts "1" under `TYPE_KEY`
          // at position 0.
          String key = PhpLangUtil.equalsFunctionNames("type", mappingName) ? PhpParameterBasedTypeProvider.TYPE_KEY
                                                                            : PhpParameterBasedTypeProvider.ELEMENT_TYPE_KEY;
          table.put(index, key, String.valueOf(argumentIndex(mapping)));
        }
      }
    }
    return result;
  }

  /** The argument position a call in a meta file names by its first argument, {@code make(0)}; 0 when it names none. */
  static int argumentIndex(FunctionReference call) {
    PsiElement argument = call.getParameter(0);
    try {
      // Surrounding spaces are ignored. A negative number is kept as is.
      return argument == null ? 0 : Integer.parseInt(argument.getText().trim());
    }
    catch (NumberFormatException e) {
      // Text that is not an integer, such as a variable, counts as position 0.
      return 0;
    }
  }

  /** A key or type of a mapping: a string's contents, or the class of {@code X::class}. */
  static String text(PhpPsiElement element) {
    if (element instanceof StringLiteralExpression) return ((StringLiteralExpression)element).getContents();
    // Only the exact lower-case name `class` matches here.
    if (element instanceof ClassConstantReference && "class".equals(((ClassConstantReference)element).getName()) &&
        ((ClassConstantReference)element).getClassReference() instanceof PhpReference) {
      return ((PhpReference)((ClassConstantReference)element).getClassReference()).getFQN();
    }
    return null;
  }
}
