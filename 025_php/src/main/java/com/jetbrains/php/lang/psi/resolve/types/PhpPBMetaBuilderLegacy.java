/*
 * Turns old-format meta files into per-function type tables. Each file is searched for assignments
 * to $STATIC_METHOD_TYPES whose value is an array literal. Within that array, each `call => [...]`
 * entry contributes the `'key' instanceof Class` pairs nested anywhere in its value, always at
 * argument position 0. Tables are keyed by the call's signature and shared across all files, so
 * mappings for one function add up.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the meta files of the old format: {@code $STATIC_METHOD_TYPES = [\App\Factory::make('') => ['user' instanceof
 * \App\User]]} maps the keys given as the first argument of the function to the classes named after {@code instanceof}.
 */
public final class PhpPBMetaBuilderLegacy {
  private PhpPBMetaBuilderLegacy() {
  }

  public static Map<String, PhpMetaTypeMappingsTable> getMap(Collection<? extends PsiFile> files) {
    // An empty collection of files gives an empty map.
    Map<String, PhpMetaTypeMappingsTable> result = new HashMap<>();
    for (PsiFile file : files) {
      // findChildrenOfType searches the whole tree, so an assignment nested inside other code is
      // read too.
      for (AssignmentExpression assignment : PsiTreeUtil.findChildrenOfType(file, AssignmentExpression.class)) {
        if (!(assignment.getVariable() instanceof Variable) ||
            !PhpLangUtil.equalsVariableNames(((Variable)assignment.getVariable()).getName(), "STATIC_METHOD_TYPES") ||
            !(assignment.getValue() instanceof ArrayCreationExpression)) {
          continue;
        }
        for (ArrayHashElement entry : PsiTreeUtil.getChildrenOfTypeAsList(assignment.getValue(), ArrayHashElement.class)) {
          // Only direct `key => value` children of the array are looked at, and only those with a
          // call as key and an array literal as value.
          if (!(entry.getKey() instanceof FunctionReference) || !(entry.getValue() instanceof ArrayCreationExpression)) continue;
          // The table is created before any pair is found, so a function whose array holds no
          // usable instanceof pair still gets an empty table in the result.
          PhpMetaTypeMappingsTable table =
            result.computeIfAbsent(((FunctionReference)entry.getKey()).getSignature(), s -> new PhpMetaTypeMappingsTable());
          for (BinaryExpression mapping : PsiTreeUtil.findChildrenOfType(entry.getValue(), BinaryExpression.class)) {
            if (mapping.getOperationType() != PhpTokenTypes.kwINSTANCEOF) continue;
            PsiElement key = mapping.getLeftOperand();
            PsiElement type = mapping.getRightOperand();
            // For example, 'user' instanceof \App\User puts the string's contents, user without
            // quotes, to the FQN of the reference; other operand kinds are skipped.
            if (key instanceof StringLiteralExpression && type instanceof PhpReference) {
              table.put(0, ((StringLiteralExpression)key).getContents(), ((PhpReference)type).getFQN());
            }
          }
        }
      }
    }
    return result;
  }
}
