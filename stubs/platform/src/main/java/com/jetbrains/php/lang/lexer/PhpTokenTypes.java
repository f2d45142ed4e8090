// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.PhpLanguage;

public interface PhpTokenTypes {
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", PhpLanguage.INSTANCE);
  IElementType STRING_LITERAL_SINGLE_QUOTE = new IElementType("STRING_LITERAL_SINGLE_QUOTE", PhpLanguage.INSTANCE);
  IElementType HEREDOC_CONTENTS = new IElementType("HEREDOC_CONTENTS", PhpLanguage.INSTANCE);
  IElementType NOWDOC_CONTENTS = new IElementType("NOWDOC_CONTENTS", PhpLanguage.INSTANCE);
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", PhpLanguage.INSTANCE);

  IElementType VARIABLE = new IElementType("VARIABLE", PhpLanguage.INSTANCE);
  IElementType SCOPE_RESOLUTION = new IElementType("SCOPE_RESOLUTION", PhpLanguage.INSTANCE);
  IElementType ARROW = new IElementType("ARROW", PhpLanguage.INSTANCE);
  IElementType NAMESPACE_RESOLUTION = new IElementType("NAMESPACE_RESOLUTION", PhpLanguage.INSTANCE);
  IElementType DOLLAR = new IElementType("DOLLAR", PhpLanguage.INSTANCE);
  IElementType DOLLAR_LBRACE = new IElementType("DOLLAR_LBRACE", PhpLanguage.INSTANCE);
  IElementType PHP_OPENING_TAG = new IElementType("PHP_OPENING_TAG", PhpLanguage.INSTANCE);
  IElementType PHP_CLOSING_TAG = new IElementType("PHP_CLOSING_TAG", PhpLanguage.INSTANCE);
  IElementType LINE_COMMENT = new IElementType("LINE_COMMENT", PhpLanguage.INSTANCE);
  IElementType C_STYLE_COMMENT = new IElementType("C_STYLE_COMMENT", PhpLanguage.INSTANCE);
  IElementType DOC_COMMENT = new IElementType("DOC_COMMENT", PhpLanguage.INSTANCE);
  IElementType HEREDOC_START = new IElementType("HEREDOC_START", PhpLanguage.INSTANCE);
  IElementType HEREDOC_END = new IElementType("HEREDOC_END", PhpLanguage.INSTANCE);
  IElementType STRING_NEW_LINE = new IElementType("STRING_NEW_LINE", PhpLanguage.INSTANCE);
  IElementType ESCAPE_SEQUENCE = new IElementType("ESCAPE_SEQUENCE", PhpLanguage.INSTANCE);
  IElementType INTEGER_LITERAL = new IElementType("INTEGER_LITERAL", PhpLanguage.INSTANCE);
  IElementType FLOAT_LITERAL = new IElementType("FLOAT_LITERAL", PhpLanguage.INSTANCE);
  IElementType OCTAL_INTEGER = new IElementType("OCTAL_INTEGER", PhpLanguage.INSTANCE);
  IElementType BINARY_INTEGER = new IElementType("BINARY_INTEGER", PhpLanguage.INSTANCE);
  IElementType HEX_INTEGER = new IElementType("HEX_INTEGER", PhpLanguage.INSTANCE);
  IElementType chLPAREN = new IElementType("chLPAREN", PhpLanguage.INSTANCE);
  IElementType chRPAREN = new IElementType("chRPAREN", PhpLanguage.INSTANCE);
  IElementType chLBRACKET = new IElementType("chLBRACKET", PhpLanguage.INSTANCE);
  IElementType chRBRACKET = new IElementType("chRBRACKET", PhpLanguage.INSTANCE);
  IElementType chLBRACE = new IElementType("chLBRACE", PhpLanguage.INSTANCE);
  IElementType chRBRACE = new IElementType("chRBRACE", PhpLanguage.INSTANCE);
  IElementType chLSINGLE_QUOTE = new IElementType("chLSINGLE_QUOTE", PhpLanguage.INSTANCE);
  IElementType chRSINGLE_QUOTE = new IElementType("chRSINGLE_QUOTE", PhpLanguage.INSTANCE);
  IElementType chLDOUBLE_QUOTE = new IElementType("chLDOUBLE_QUOTE", PhpLanguage.INSTANCE);
  IElementType chRDOUBLE_QUOTE = new IElementType("chRDOUBLE_QUOTE", PhpLanguage.INSTANCE);
  IElementType chLBACKTRICK = new IElementType("chLBACKTRICK", PhpLanguage.INSTANCE);
  IElementType chRBACKTRICK = new IElementType("chRBACKTRICK", PhpLanguage.INSTANCE);
  IElementType opCOMMA = new IElementType("opCOMMA", PhpLanguage.INSTANCE);
  IElementType opSEMICOLON = new IElementType("opSEMICOLON", PhpLanguage.INSTANCE);
  IElementType opCOLON = new IElementType("opCOLON", PhpLanguage.INSTANCE);
  IElementType opQUEST = new IElementType("opQUEST", PhpLanguage.INSTANCE);
  IElementType opHASH_ARRAY = new IElementType("opHASH_ARRAY", PhpLanguage.INSTANCE);
  IElementType opVARIADIC = new IElementType("opVARIADIC", PhpLanguage.INSTANCE);
  IElementType opSILENCE = new IElementType("opSILENCE", PhpLanguage.INSTANCE);
  IElementType opASGN = new IElementType("opASGN", PhpLanguage.INSTANCE);
  IElementType opPLUS = new IElementType("opPLUS", PhpLanguage.INSTANCE);
  IElementType opMINUS = new IElementType("opMINUS", PhpLanguage.INSTANCE);
  IElementType opMUL = new IElementType("opMUL", PhpLanguage.INSTANCE);
  IElementType opDIV = new IElementType("opDIV", PhpLanguage.INSTANCE);
  IElementType opREM = new IElementType("opREM", PhpLanguage.INSTANCE);
  IElementType opPOW = new IElementType("opPOW", PhpLanguage.INSTANCE);
  IElementType opCONCAT = new IElementType("opCONCAT", PhpLanguage.INSTANCE);
  IElementType opINCREMENT = new IElementType("opINCREMENT", PhpLanguage.INSTANCE);
  IElementType opDECREMENT = new IElementType("opDECREMENT", PhpLanguage.INSTANCE);
  IElementType opBIT_AND = new IElementType("opBIT_AND", PhpLanguage.INSTANCE);
  IElementType opBIT_OR = new IElementType("opBIT_OR", PhpLanguage.INSTANCE);
  IElementType opBIT_XOR = new IElementType("opBIT_XOR", PhpLanguage.INSTANCE);
  IElementType opBIT_NOT = new IElementType("opBIT_NOT", PhpLanguage.INSTANCE);
  IElementType opSHIFT_LEFT = new IElementType("opSHIFT_LEFT", PhpLanguage.INSTANCE);
  IElementType opSHIFT_RIGHT = new IElementType("opSHIFT_RIGHT", PhpLanguage.INSTANCE);
  IElementType opEQUAL = new IElementType("opEQUAL", PhpLanguage.INSTANCE);
  IElementType opNOT_EQUAL = new IElementType("opNOT_EQUAL", PhpLanguage.INSTANCE);
  IElementType opIDENTICAL = new IElementType("opIDENTICAL", PhpLanguage.INSTANCE);
  IElementType opNOT_IDENTICAL = new IElementType("opNOT_IDENTICAL", PhpLanguage.INSTANCE);
  IElementType opLESS = new IElementType("opLESS", PhpLanguage.INSTANCE);
  IElementType opGREATER = new IElementType("opGREATER", PhpLanguage.INSTANCE);
  IElementType opLESS_OR_EQUAL = new IElementType("opLESS_OR_EQUAL", PhpLanguage.INSTANCE);
  IElementType opGREATER_OR_EQUAL = new IElementType("opGREATER_OR_EQUAL", PhpLanguage.INSTANCE);
  IElementType opSPACESHIP = new IElementType("opSPACESHIP", PhpLanguage.INSTANCE);
  IElementType opAND = new IElementType("opAND", PhpLanguage.INSTANCE);
  IElementType opOR = new IElementType("opOR", PhpLanguage.INSTANCE);
  IElementType opNOT = new IElementType("opNOT", PhpLanguage.INSTANCE);
  IElementType opLIT_AND = new IElementType("and", PhpLanguage.INSTANCE);
  IElementType opLIT_OR = new IElementType("or", PhpLanguage.INSTANCE);
  IElementType opLIT_XOR = new IElementType("xor", PhpLanguage.INSTANCE);
  IElementType opCOALESCE = new IElementType("opCOALESCE", PhpLanguage.INSTANCE);
  IElementType opPLUS_ASGN = new IElementType("opPLUS_ASGN", PhpLanguage.INSTANCE);
  IElementType opMINUS_ASGN = new IElementType("opMINUS_ASGN", PhpLanguage.INSTANCE);
  IElementType opMUL_ASGN = new IElementType("opMUL_ASGN", PhpLanguage.INSTANCE);
  IElementType opDIV_ASGN = new IElementType("opDIV_ASGN", PhpLanguage.INSTANCE);
  IElementType opREM_ASGN = new IElementType("opREM_ASGN", PhpLanguage.INSTANCE);
  IElementType opPOW_ASGN = new IElementType("opPOW_ASGN", PhpLanguage.INSTANCE);
  IElementType opCONCAT_ASGN = new IElementType("opCONCAT_ASGN", PhpLanguage.INSTANCE);
  IElementType opBIT_AND_ASGN = new IElementType("opBIT_AND_ASGN", PhpLanguage.INSTANCE);
  IElementType opBIT_OR_ASGN = new IElementType("opBIT_OR_ASGN", PhpLanguage.INSTANCE);
  IElementType opBIT_XOR_ASGN = new IElementType("opBIT_XOR_ASGN", PhpLanguage.INSTANCE);
  IElementType opSHIFT_LEFT_ASGN = new IElementType("opSHIFT_LEFT_ASGN", PhpLanguage.INSTANCE);
  IElementType opSHIFT_RIGHT_ASGN = new IElementType("opSHIFT_RIGHT_ASGN", PhpLanguage.INSTANCE);
  IElementType opCOALESCE_ASGN = new IElementType("opCOALESCE_ASGN", PhpLanguage.INSTANCE);
  IElementType opINTEGER_CAST = new IElementType("opINTEGER_CAST", PhpLanguage.INSTANCE);
  IElementType opFLOAT_CAST = new IElementType("opFLOAT_CAST", PhpLanguage.INSTANCE);
  IElementType opSTRING_CAST = new IElementType("opSTRING_CAST", PhpLanguage.INSTANCE);
  IElementType opARRAY_CAST = new IElementType("opARRAY_CAST", PhpLanguage.INSTANCE);
  IElementType opOBJECT_CAST = new IElementType("opOBJECT_CAST", PhpLanguage.INSTANCE);
  IElementType opBOOLEAN_CAST = new IElementType("opBOOLEAN_CAST", PhpLanguage.INSTANCE);
  IElementType opUNSET_CAST = new IElementType("opUNSET_CAST", PhpLanguage.INSTANCE);
  // Keyword tokens are named "<text> keyword" as in the host: keyword completion offers each by its name.
  IElementType kwABSTRACT = new IElementType("abstract keyword", PhpLanguage.INSTANCE);
  IElementType kwARRAY = new IElementType("array keyword", PhpLanguage.INSTANCE);
  IElementType kwAS = new IElementType("as keyword", PhpLanguage.INSTANCE);
  IElementType kwBREAK = new IElementType("break keyword", PhpLanguage.INSTANCE);
  IElementType kwCALLABLE = new IElementType("callable keyword", PhpLanguage.INSTANCE);
  IElementType kwCASE = new IElementType("case keyword", PhpLanguage.INSTANCE);
  IElementType kwCATCH = new IElementType("catch keyword", PhpLanguage.INSTANCE);
  IElementType kwCLASS = new IElementType("class keyword", PhpLanguage.INSTANCE);
  IElementType kwCLONE = new IElementType("clone keyword", PhpLanguage.INSTANCE);
  IElementType kwCONST = new IElementType("const keyword", PhpLanguage.INSTANCE);
  IElementType kwCONTINUE = new IElementType("continue keyword", PhpLanguage.INSTANCE);
  IElementType kwDECLARE = new IElementType("declare keyword", PhpLanguage.INSTANCE);
  IElementType kwDEFAULT = new IElementType("default keyword", PhpLanguage.INSTANCE);
  IElementType kwDO = new IElementType("do keyword", PhpLanguage.INSTANCE);
  IElementType kwECHO = new IElementType("echo keyword", PhpLanguage.INSTANCE);
  IElementType kwELSE = new IElementType("else keyword", PhpLanguage.INSTANCE);
  IElementType kwELSEIF = new IElementType("elseif keyword", PhpLanguage.INSTANCE);
  IElementType kwENUM = new IElementType("enum keyword", PhpLanguage.INSTANCE);
  IElementType kwEXTENDS = new IElementType("extends keyword", PhpLanguage.INSTANCE);
  IElementType kwFINAL = new IElementType("final keyword", PhpLanguage.INSTANCE);
  IElementType kwFINALLY = new IElementType("finally keyword", PhpLanguage.INSTANCE);
  IElementType kwFN = new IElementType("fn keyword", PhpLanguage.INSTANCE);
  IElementType kwFOR = new IElementType("for keyword", PhpLanguage.INSTANCE);
  IElementType kwFOREACH = new IElementType("foreach keyword", PhpLanguage.INSTANCE);
  IElementType kwFUNCTION = new IElementType("function keyword", PhpLanguage.INSTANCE);
  IElementType kwGLOBAL = new IElementType("global keyword", PhpLanguage.INSTANCE);
  IElementType kwGOTO = new IElementType("goto keyword", PhpLanguage.INSTANCE);
  IElementType kwIF = new IElementType("if keyword", PhpLanguage.INSTANCE);
  IElementType kwIMPLEMENTS = new IElementType("implements keyword", PhpLanguage.INSTANCE);
  IElementType kwINSTANCEOF = new IElementType("instanceof keyword", PhpLanguage.INSTANCE);
  IElementType kwINSTEADOF = new IElementType("insteadof keyword", PhpLanguage.INSTANCE);
  IElementType kwINTERFACE = new IElementType("interface keyword", PhpLanguage.INSTANCE);
  IElementType kwLIST = new IElementType("list keyword", PhpLanguage.INSTANCE);
  IElementType kwMATCH = new IElementType("match keyword", PhpLanguage.INSTANCE);
  IElementType kwNAMESPACE = new IElementType("namespace keyword", PhpLanguage.INSTANCE);
  IElementType kwNEW = new IElementType("new keyword", PhpLanguage.INSTANCE);
  IElementType kwPRINT = new IElementType("print keyword", PhpLanguage.INSTANCE);
  IElementType kwPRIVATE = new IElementType("private keyword", PhpLanguage.INSTANCE);
  IElementType kwPROTECTED = new IElementType("protected keyword", PhpLanguage.INSTANCE);
  IElementType kwPUBLIC = new IElementType("public keyword", PhpLanguage.INSTANCE);
  IElementType kwREADONLY = new IElementType("readonly keyword", PhpLanguage.INSTANCE);
  IElementType kwRETURN = new IElementType("return keyword", PhpLanguage.INSTANCE);
  IElementType kwSTATIC = new IElementType("static keyword", PhpLanguage.INSTANCE);
  IElementType kwSWITCH = new IElementType("switch keyword", PhpLanguage.INSTANCE);
  IElementType kwTHROW = new IElementType("throw keyword", PhpLanguage.INSTANCE);
  IElementType kwTRAIT = new IElementType("trait keyword", PhpLanguage.INSTANCE);
  IElementType kwTRY = new IElementType("try keyword", PhpLanguage.INSTANCE);
  IElementType kwUSE = new IElementType("use keyword", PhpLanguage.INSTANCE);
  IElementType kwVAR = new IElementType("var keyword", PhpLanguage.INSTANCE);
  IElementType kwWHILE = new IElementType("while keyword", PhpLanguage.INSTANCE);
  IElementType kwYIELD = new IElementType("yield keyword", PhpLanguage.INSTANCE);
  IElementType kwYIELD_FROM = new IElementType("yield_from keyword", PhpLanguage.INSTANCE);
  IElementType kwINCLUDE_ONCE = new IElementType("include_once keyword", PhpLanguage.INSTANCE);
  IElementType kwREQUIRE_ONCE = new IElementType("require_once keyword", PhpLanguage.INSTANCE);
  IElementType kwENDDECLARE = new IElementType("enddeclare keyword", PhpLanguage.INSTANCE);
  IElementType kwENDFOR = new IElementType("endfor keyword", PhpLanguage.INSTANCE);
  IElementType kwENDFOREACH = new IElementType("endforeach keyword", PhpLanguage.INSTANCE);
  IElementType kwENDIF = new IElementType("endif keyword", PhpLanguage.INSTANCE);
  IElementType kwENDSWITCH = new IElementType("endswitch keyword", PhpLanguage.INSTANCE);
  IElementType kwENDWHILE = new IElementType("endwhile keyword", PhpLanguage.INSTANCE);
  IElementType kwINCLUDE = new IElementType("include keyword", PhpLanguage.INSTANCE);
  IElementType kwREQUIRE = new IElementType("require keyword", PhpLanguage.INSTANCE);
  IElementType kwEXIT = new IElementType("exit keyword", PhpLanguage.INSTANCE);
  IElementType kwEMPTY = new IElementType("empty keyword", PhpLanguage.INSTANCE);
  IElementType kwISSET = new IElementType("isset keyword", PhpLanguage.INSTANCE);
  IElementType kwUNSET = new IElementType("unset keyword", PhpLanguage.INSTANCE);
  IElementType kwEVAL = new IElementType("eval keyword", PhpLanguage.INSTANCE);
  IElementType CLASS_C = new IElementType("CLASS_C", PhpLanguage.INSTANCE);
  IElementType FUNC_C = new IElementType("FUNC_C", PhpLanguage.INSTANCE);
  IElementType METHOD_C = new IElementType("METHOD_C", PhpLanguage.INSTANCE);
  IElementType LINE_C = new IElementType("LINE_C", PhpLanguage.INSTANCE);
  IElementType FILE_C = new IElementType("FILE_C", PhpLanguage.INSTANCE);
  IElementType DIR_C = new IElementType("DIR_C", PhpLanguage.INSTANCE);
  IElementType NS_C = new IElementType("NS_C", PhpLanguage.INSTANCE);
  IElementType TRAIT_C = new IElementType("TRAIT_C", PhpLanguage.INSTANCE);

  TokenSet tsVISIBILITY_MODIFIERS = TokenSet.create(kwPUBLIC, kwPROTECTED, kwPRIVATE);
  TokenSet tsMODIFIERS = TokenSet.create(kwPUBLIC, kwPROTECTED, kwPRIVATE, kwSTATIC, kwABSTRACT, kwFINAL, kwREADONLY);
  TokenSet tsVARIABLE_MODIFIERS = TokenSet.create(kwPUBLIC, kwPROTECTED, kwPRIVATE, kwSTATIC, kwVAR, kwREADONLY);
  TokenSet tsNUMBERS = TokenSet.create(INTEGER_LITERAL, FLOAT_LITERAL, OCTAL_INTEGER, BINARY_INTEGER, HEX_INTEGER);
  TokenSet tsMAGIC_CONSTANTS = TokenSet.create(CLASS_C, FUNC_C, METHOD_C, LINE_C, FILE_C, DIR_C, NS_C, TRAIT_C);
  TokenSet tsBRACKETS = TokenSet.create(chLPAREN, chRPAREN, chLBRACKET, chRBRACKET, chLBRACE, chRBRACE);
  TokenSet tsMATH_OPS = TokenSet.create(opPLUS, opMINUS, opMUL, opDIV, opREM, opPOW);
  TokenSet tsBIT_BINARY_OPS = TokenSet.create(opBIT_AND, opBIT_OR, opBIT_XOR, opSHIFT_LEFT, opSHIFT_RIGHT);
  TokenSet tsCOMPARE_OPS = TokenSet.create(opEQUAL, opNOT_EQUAL, opIDENTICAL, opNOT_IDENTICAL, opLESS, opGREATER, opLESS_OR_EQUAL,
                                           opGREATER_OR_EQUAL, opSPACESHIP);
  TokenSet tsAND_OPS = TokenSet.create(opAND, opLIT_AND);
  TokenSet tsOR_OPS = TokenSet.create(opOR, opLIT_OR);
  TokenSet tsUNARY_POSTFIX_OPS = TokenSet.create(opINCREMENT, opDECREMENT);
  TokenSet tsCAST_OPS = TokenSet.create(opINTEGER_CAST, opFLOAT_CAST, opSTRING_CAST, opARRAY_CAST, opOBJECT_CAST, opBOOLEAN_CAST,
                                        opUNSET_CAST);
  TokenSet tsASGN_OPS = TokenSet.create(opASGN, opPLUS_ASGN, opMINUS_ASGN, opMUL_ASGN, opDIV_ASGN, opREM_ASGN, opPOW_ASGN,
                                        opCONCAT_ASGN, opBIT_AND_ASGN, opBIT_OR_ASGN, opBIT_XOR_ASGN, opSHIFT_LEFT_ASGN,
                                        opSHIFT_RIGHT_ASGN, opCOALESCE_ASGN);
  TokenSet tsBIT_OPS = TokenSet.orSet(tsBIT_BINARY_OPS, TokenSet.create(opBIT_NOT));
  TokenSet tsLOGICAL_OPS = TokenSet.create(opAND, opOR, opNOT, opLIT_AND, opLIT_OR, opLIT_XOR);
  /** Operators between two operands. */
  TokenSet tsBINARY_OPS = TokenSet.orSet(tsMATH_OPS, tsBIT_BINARY_OPS, tsCOMPARE_OPS, TokenSet.create(opCONCAT, opAND, opOR,
                                         opLIT_AND, opLIT_OR, opLIT_XOR, opCOALESCE));
  /** Tokens that start a scalar written in the code: numbers, strings and magic constants. */
  TokenSet tsCOMMON_SCALARS = TokenSet.orSet(tsNUMBERS, tsMAGIC_CONSTANTS, TokenSet.create(chLSINGLE_QUOTE, chLDOUBLE_QUOTE));
  TokenSet tsKEYWORDS = TokenSet.create(kwABSTRACT, kwARRAY, kwAS, kwBREAK, kwCALLABLE, kwCASE, kwCATCH, kwCLASS, kwCLONE,
                                        kwCONST, kwCONTINUE, kwDECLARE, kwDEFAULT, kwDO, kwECHO, kwELSE, kwELSEIF, kwENUM,
                                        kwEXTENDS, kwFINAL, kwFINALLY, kwFN, kwFOR, kwFOREACH, kwFUNCTION, kwGLOBAL, kwGOTO,
                                        kwIF, kwIMPLEMENTS, kwINSTANCEOF, kwINSTEADOF, kwINTERFACE, kwLIST, kwMATCH, kwNAMESPACE,
                                        kwNEW, kwPRINT, kwPRIVATE, kwPROTECTED, kwPUBLIC, kwREADONLY, kwRETURN, kwSTATIC,
                                        kwSWITCH, kwTHROW, kwTRAIT, kwTRY, kwUSE, kwVAR, kwWHILE, kwYIELD, kwYIELD_FROM,
                                        kwINCLUDE, kwREQUIRE, kwEXIT, kwEMPTY, kwISSET, kwUNSET, kwEVAL);

  TokenSet tsSTRINGS = TokenSet.create(STRING_LITERAL, STRING_LITERAL_SINGLE_QUOTE, HEREDOC_CONTENTS, NOWDOC_CONTENTS);
}
