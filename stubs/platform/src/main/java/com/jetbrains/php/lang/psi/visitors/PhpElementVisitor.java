// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.visitors;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.*;

/** Visits PHP elements by kind; each kind's method falls back to visitPhpElement, and that one to visitElement. */
public abstract class PhpElementVisitor extends PsiElementVisitor {
  public void visitPhpElement(PhpPsiElement element) {
    visitElement(element);
  }

  public void visitPhpFunctionCall(FunctionReference reference) {
    visitElement(reference);
  }

  public void visitPhpFile(PhpFile file) {
    visitFile(file);
  }

  public void visitPhpDocTag(PhpDocTag tag) {
    visitElement(tag);
  }

  public void visitPhpDocType(PhpDocType type) {
    visitElement(type);
  }

  public void visitPhpDocVariable(PhpDocVariable variable) {
    visitElement(variable);
  }

  public void visitPhpArrayAccessExpression(ArrayAccessExpression arrayAccessExpression) {
    visitPhpElement(arrayAccessExpression);
  }

  public void visitPhpArrayCreationExpression(ArrayCreationExpression arrayCreationExpression) {
    visitPhpElement(arrayCreationExpression);
  }

  public void visitPhpArrayHashElement(ArrayHashElement arrayHashElement) {
    visitPhpElement(arrayHashElement);
  }

  public void visitPhpArrayIndex(ArrayIndex arrayIndex) {
    visitPhpElement(arrayIndex);
  }

  public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
    visitPhpElement(assignmentExpression);
  }

  public void visitPhpAttribute(PhpAttribute phpAttribute) {
    visitPhpElement(phpAttribute);
  }

  public void visitPhpAttributesList(PhpAttributesList phpAttributesList) {
    visitPhpElement(phpAttributesList);
  }

  public void visitPhpBinaryExpression(BinaryExpression binaryExpression) {
    visitPhpElement(binaryExpression);
  }

  public void visitPhpBreak(PhpBreak phpBreak) {
    visitPhpElement(phpBreak);
  }

  public void visitPhpCase(PhpCase phpCase) {
    visitPhpElement(phpCase);
  }

  public void visitPhpCatch(Catch element) {
    visitPhpElement(element);
  }

  public void visitPhpClass(PhpClass phpClass) {
    visitPhpElement(phpClass);
  }

  public void visitPhpClassConstantReference(ClassConstantReference classConstantReference) {
    visitPhpElement(classConstantReference);
  }

  public void visitPhpClassFieldsList(PhpClassFieldsList phpClassFieldsList) {
    visitPhpElement(phpClassFieldsList);
  }

  public void visitPhpClassReference(ClassReference classReference) {
    visitPhpElement(classReference);
  }

  public void visitPhpConstant(Constant constant) {
    visitPhpElement(constant);
  }

  public void visitPhpConstantReference(ConstantReference constantReference) {
    visitPhpElement(constantReference);
  }

  public void visitPhpContinue(PhpContinue phpContinue) {
    visitPhpElement(phpContinue);
  }

  public void visitPhpDoWhile(DoWhile doWhile) {
    visitPhpElement(doWhile);
  }

  public void visitPhpEchoStatement(PhpEchoStatement phpEchoStatement) {
    visitPhpElement(phpEchoStatement);
  }

  public void visitPhpElseIf(ElseIf elseIf) {
    visitPhpElement(elseIf);
  }

  public void visitPhpEmpty(PhpEmpty phpEmpty) {
    visitPhpElement(phpEmpty);
  }

  public void visitPhpEval(PhpEval phpEval) {
    visitPhpElement(phpEval);
  }

  public void visitPhpExit(PhpExit phpExit) {
    visitPhpElement(phpExit);
  }

  public void visitPhpExpression(PhpExpression phpExpression) {
    visitPhpElement(phpExpression);
  }

  public void visitPhpField(Field field) {
    visitPhpElement(field);
  }

  public void visitPhpFieldReference(FieldReference fieldReference) {
    visitPhpElement(fieldReference);
  }

  public void visitPhpFieldTypeDeclaration(PhpFieldType phpFieldType) {
    visitPhpElement(phpFieldType);
  }

  public void visitPhpFinally(Finally element) {
    visitPhpElement(element);
  }

  public void visitPhpFor(For element) {
    visitPhpElement(element);
  }

  public void visitPhpForeach(ForeachStatement foreachStatement) {
    visitPhpElement(foreachStatement);
  }

  public void visitPhpFunction(Function element) {
    visitPhpElement(element);
  }

  public void visitPhpGlobal(Global element) {
    visitPhpElement(element);
  }

  public void visitPhpGoto(PhpGoto phpGoto) {
    visitPhpElement(phpGoto);
  }

  public void visitPhpGotoLabel(PhpGotoLabel phpGotoLabel) {
    visitPhpElement(phpGotoLabel);
  }

  public void visitPhpGroupStatement(GroupStatement groupStatement) {
    visitPhpElement(groupStatement);
  }

  public void visitPhpIf(If element) {
    visitPhpElement(element);
  }

  public void visitPhpInclude(Include element) {
    visitPhpElement(element);
  }

  public void visitPhpIsset(PhpIsset phpIsset) {
    visitPhpElement(phpIsset);
  }

  public void visitPhpMatchExpression(PhpMatchExpression phpMatchExpression) {
    visitPhpElement(phpMatchExpression);
  }

  public void visitPhpMethod(Method method) {
    visitPhpElement(method);
  }

  public void visitPhpMethodReference(MethodReference methodReference) {
    visitPhpElement(methodReference);
  }

  public void visitPhpModifierList(PhpModifierList phpModifierList) {
    visitPhpElement(phpModifierList);
  }

  public void visitPhpMultiassignmentExpression(MultiassignmentExpression multiassignmentExpression) {
    visitPhpElement(multiassignmentExpression);
  }

  public void visitPhpNamespace(PhpNamespace phpNamespace) {
    visitPhpElement(phpNamespace);
  }

  public void visitPhpNamespaceReference(PhpNamespaceReference phpNamespaceReference) {
    visitPhpElement(phpNamespaceReference);
  }

  public void visitPhpNewExpression(NewExpression newExpression) {
    visitPhpElement(newExpression);
  }

  public void visitPhpParameter(Parameter parameter) {
    visitPhpElement(parameter);
  }

  public void visitPhpParameterList(ParameterList parameterList) {
    visitPhpElement(parameterList);
  }

  public void visitPhpParenthesizedExpression(ParenthesizedExpression parenthesizedExpression) {
    visitPhpElement(parenthesizedExpression);
  }

  public void visitPhpPrint(PhpPrintExpression phpPrintExpression) {
    visitPhpElement(phpPrintExpression);
  }

  public void visitPhpReference(PhpReference phpReference) {
    visitPhpElement(phpReference);
  }

  public void visitPhpReturn(PhpReturn phpReturn) {
    visitPhpElement(phpReturn);
  }

  public void visitPhpReturnType(PhpReturnType phpReturnType) {
    visitPhpElement(phpReturnType);
  }

  public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression selfAssignmentExpression) {
    visitPhpElement(selfAssignmentExpression);
  }

  public void visitPhpStatement(Statement statement) {
    visitPhpElement(statement);
  }

  public void visitPhpStaticStatement(PhpStaticStatement phpStaticStatement) {
    visitPhpElement(phpStaticStatement);
  }

  public void visitPhpStringLiteralExpression(StringLiteralExpression stringLiteralExpression) {
    visitPhpElement(stringLiteralExpression);
  }

  public void visitPhpSwitch(PhpSwitch phpSwitch) {
    visitPhpElement(phpSwitch);
  }

  public void visitPhpTernaryExpression(TernaryExpression ternaryExpression) {
    visitPhpElement(ternaryExpression);
  }

  public void visitPhpThrow(PhpThrow phpThrow) {
    visitPhpElement(phpThrow);
  }

  public void visitPhpThrowExpression(PhpThrowExpression phpThrowExpression) {
    visitPhpElement(phpThrowExpression);
  }

  public void visitPhpTraitUseRule(PhpTraitUseRule phpTraitUseRule) {
    visitPhpElement(phpTraitUseRule);
  }

  public void visitPhpTry(Try element) {
    visitPhpElement(element);
  }

  public void visitPhpTypeDeclaration(PhpTypeDeclaration phpTypeDeclaration) {
    visitPhpElement(phpTypeDeclaration);
  }

  public void visitPhpUnaryExpression(UnaryExpression unaryExpression) {
    visitPhpElement(unaryExpression);
  }

  public void visitPhpUnset(PhpUnset phpUnset) {
    visitPhpElement(phpUnset);
  }

  public void visitPhpUse(PhpUse phpUse) {
    visitPhpElement(phpUse);
  }

  public void visitPhpUseList(PhpUseList phpUseList) {
    visitPhpElement(phpUseList);
  }

  public void visitPhpVariable(Variable variable) {
    visitPhpElement(variable);
  }

  public void visitPhpWhile(While element) {
    visitPhpElement(element);
  }

  public void visitPhpYield(PhpYield phpYield) {
    visitPhpElement(phpYield);
  }
}
