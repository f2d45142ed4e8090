/*
 * Builds a constructor for a class as text from the parameters added through withParameters,
 * parses it into a method and pairs it with a generated doc comment. Each parameter is copied into
 * the signature as written and passed on, in order, to parent::__construct. Repeated
 * withParameters calls append, so make them all before createConstructor.
 */
package com.jetbrains.php.lang.intentions.generators;

import com.intellij.openapi.util.Pair;
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocCommentGenerator;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Writes a constructor of a class that takes the given parameters and passes them to the parent constructor. */
public class PhpConstructorGenerator {
  private final PhpClass myTargetClass;
  private final List<Parameter> myParameters = new ArrayList<>();

  public PhpConstructorGenerator(PhpClass targetClass) {
    myTargetClass = targetClass;
  }

  public PhpConstructorGenerator withParameters(List<Parameter> parameters) {
    myParameters.addAll(parameters);
    return this;
  }

  /** The constructor's doc comment (null when none is made) and the constructor. */
  public Pair<com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment, Method> createConstructor() throws PhpInvalidTemplateException {
    String parameters = myParameters.stream().map(Parameter::getText).collect(Collectors.joining(", "));
    // A variadic parameter is spread again: (int $a, string ...$rest) gives
    // parent::__construct($a, ...$rest).
    String arguments = myParameters.stream().map(p -> (p.isVariadic() ? "..." : "") + "$" + p.getName()).collect(Collectors.joining(", "));
    Method constructor = PhpPsiElementFactory.createMethod(myTargetClass.getProject(), "public function __construct(" + parameters + ") {\n" +
                                                                                  "parent::__construct(" + arguments + ");\n}");
    // A null from the factory means the text gave no method; it becomes a checked exception that
    // names the class.
    if (constructor == null) throw new PhpInvalidTemplateException("No constructor made for " + myTargetClass.getFQN());
    return Pair.create(PhpDocCommentGenerator.constructDocComment(myTargetClass.getProject(), constructor, false), constructor);
  }
}
