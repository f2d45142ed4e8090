package com.jetbrains.php.codeInsight.typeInference;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** The types written to a field of the class itself ({@code self::$a}, {@code static::$a}) before a read of it. */
public class PhpFieldReferenceInObjectContextTypeAnalyzer extends PhpTypeAnalyzerProcessor {
  private final CharSequence myFieldName;

  public PhpFieldReferenceInObjectContextTypeAnalyzer(CharSequence fieldName) {
    myFieldName = fieldName;
  }

  @Override
  public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
    // Reads and writes of other fields are passed over.
    if (!instruction.getAccess().isWrite() || !PhpLangUtil.equalsFieldNames(instruction.getFieldName(), myFieldName)) return true;
    PhpType assigned = getAssignedType(instruction.getAnchor());
    // Calls and the start do not end a path here; only an assignment to the field does.
    if (assigned == null) return true;
    setType(assigned);
    return false;
  }
}
