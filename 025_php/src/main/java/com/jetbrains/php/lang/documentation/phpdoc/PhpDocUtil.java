/*
 * Turns PHPDoc comment PSI into text for documentation and type handling. Description and tag text
 * are gathered by walking sibling elements through appendDescription, which renders inline
 * {@link}/{@see} tags as HTML links; getDescription then passes the result through Markdown
 * conversion. @param tags are parsed into a name, raw type strings, a resolved PhpType and a
 * trailing description. Other methods build declaration headers, order and print PhpType values by
 * code style, collect tags from overridden methods, and enumerate tags through stubs or PSI. All
 * members are static; the only shared state is the constant tag-name set built once at class load.
 */
package com.jetbrains.php.lang.documentation.phpdoc;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.PhpClassMemberDocSource;
import com.jetbrains.php.lang.documentation.PhpFunctionDocSource;
import com.jetbrains.php.lang.documentation.PhpNamedElementDocSource;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocCommentImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocCommentStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static-only holder; the private constructor prevents instantiation.
 */
public final class PhpDocUtil {

    private PhpDocUtil() {
    }

    /**
     * Tag names as they appear in comment text, compared case-sensitively with String.equals in
     * most methods here; INHERITDOC_TAG is matched ignoring case in appendInlineTag.
     */
    @NlsSafe public static final String API_TAG = "@api";
    @NlsSafe public static final String AUTHOR_TAG = "@author";
    @NlsSafe public static final String CATEGORY_TAG = "@category";
    @NlsSafe public static final String COPYRIGHT_TAG = "@copyright";
    @NlsSafe public static final String DEPRECATED_TAG = "@deprecated";
    @NlsSafe public static final String EXAMPLE_TAG = "@example";
    @NlsSafe public static final String FILESOURCE_TAG = "@filesource";
    @NlsSafe public static final String GLOBAL_TAG = "@global";
    @NlsSafe public static final String IGNORE_TAG = "@ignore";
    @NlsSafe public static final String INTERNAL_TAG = "@internal";
    @NlsSafe public static final String LICENSE_TAG = "@license";
    @NlsSafe public static final String LINK_TAG = "@link";
    @NlsSafe public static final String METHOD_TAG = "@method";
    @NlsSafe public static final String PACKAGE_TAG = "@package";
    @NlsSafe public static final String PARAM_TAG = "@param";
    @NlsSafe public static final String PROPERTY_TAG = "@property";
    @NlsSafe public static final String PROPERTY_READ_TAG = "@property-read";
    @NlsSafe public static final String PROPERTY_WRITE_TAG = "@property-write";
    @NlsSafe public static final String RETURN_TAG = "@return";
    @NlsSafe public static final String SEE_TAG = "@see";
    @NlsSafe public static final String SINCE_TAG = "@since";
    @NlsSafe public static final String REMOVED_TAG = "@removed";
    @NlsSafe public static final String SUBPACKAGE_TAG = "@subpackage";
    @NlsSafe public static final String THROWS_TAG = "@throws";
    @NlsSafe public static final String TODO_TAG = "@todo";
    @NlsSafe public static final String USES_TAG = "@uses";
    @NlsSafe public static final String USED_BY_TAG = "used-by";
    @NlsSafe public static final String VAR_TAG = "@var";
    @NlsSafe public static final String VERSION_TAG = "@version";
    @NlsSafe public static final String INHERITDOC_TAG = "@inheritDoc";
    @NlsSafe public static final String MIXIN_TAG = "@mixin";
    @NlsSafe public static final String NOINSPECTION = "@noinspection";
    @NlsSafe public static final String TYPE_TAG = "@type";
    public static final String[] ALL_TAGS = {API_TAG, AUTHOR_TAG, CATEGORY_TAG, COPYRIGHT_TAG, DEPRECATED_TAG, EXAMPLE_TAG, FILESOURCE_TAG,
            GLOBAL_TAG, IGNORE_TAG, INTERNAL_TAG, LICENSE_TAG, LINK_TAG, METHOD_TAG, PACKAGE_TAG, PARAM_TAG, PROPERTY_TAG, PROPERTY_READ_TAG,
            PROPERTY_WRITE_TAG, RETURN_TAG, SEE_TAG, SINCE_TAG, SUBPACKAGE_TAG, THROWS_TAG, TODO_TAG, USES_TAG, USED_BY_TAG, VAR_TAG,
            VERSION_TAG, INHERITDOC_TAG, MIXIN_TAG};
    /**
     * Hash-set copy of ALL_TAGS for constant-time lookup in isSimpleTag; filled once by the static
     * initializer below and never modified afterwards.
     */
    private static final Set<String> ALL_TAGS_MAP = new HashSet<>();

    static {
        Collections.addAll(ALL_TAGS_MAP, ALL_TAGS);
    }

    /**
     * Gets the tag's own value child, if it is the last child, and then the text of the elements
     * after the tag. Reading stops at the first sibling that appendDescription rejects: comment
     * end, a special tag, or a block tag. The result is trimmed and is not Markdown-converted,
     * unlike getDescription.
     */
    public static String getTagValue(PhpDocTag tagElement) {
        final StringBuilder valueBuf = new StringBuilder();

        PsiElement lastChild = tagElement.getLastChild();
        if (lastChild != null && PhpPsiUtil.isOfType(lastChild, PhpDocElementTypes.phpDocTagValue)) {
            appendDescription(valueBuf, lastChild);
        }

        // The loop has no body: appendDescription both writes to the buffer and decides whether to
        // go on, and stepping skips the closing brace of any inline tag just handled.
        for (PsiElement nextElement = tagElement.getNextSibling();
             nextElement != null && appendDescription(valueBuf, nextElement);
             nextElement = getNextSiblingIgnoringInlineDocTagRBrace(nextElement)) {
        }

        return valueBuf.toString().trim();
    }

    /**
     * An inline tag is followed by its closing brace as a sibling, so one extra step jumps over
     * it; that brace's text never reaches the buffer. Null input yields null, which ends the
     * callers' loops.
     */
    private static PsiElement getNextSiblingIgnoringInlineDocTagRBrace(@Nullable PsiElement element) {
        if (element == null) {
            return null;
        }
        PsiElement nextSibling = element.getNextSibling();
        if (!(element instanceof PhpDocTag)) {
            return nextSibling;
        }

        return PhpDocTagImpl.isInline((PhpDocTag) element) ? nextSibling.getNextSibling() : nextSibling;
    }

    /**
     * Reads the comment from its first child up to the first block tag or the comment end, so only
     * the leading free-text summary is kept. The trimmed text is then converted from Markdown to
     * HTML. A null comment gives "" without conversion.
     */
    @NotNull
    public static String getDescription(@Nullable PhpDocComment dc) {
        if (dc == null) {
            return "";
        }

        StringBuilder descBuf = new StringBuilder();
        for (PsiElement child = dc.getFirstChild(); child != null && appendDescription(descBuf, child);
             child = getNextSiblingIgnoringInlineDocTagRBrace(child)) {
        }

        String html = PhpDocMarkdownUtil.markdown2Html(descBuf.toString().trim());
        return html;
    }

    /**
     * Appends one element's contribution and returns true if the caller should keep walking.
     * Element kinds are handled as follows. Comment end and special tags stop the walk. A tag
     * right after '{' is inline and is rendered in place. Any other tag with a previous sibling is
     * a block tag and stops the walk. A tag value contributes its children's text. Comment start
     * and leading asterisks are dropped, and all other tokens are copied verbatim.
     */
    private static boolean appendDescription(StringBuilder buf, PsiElement element) {
        ASTNode childNode = element.getNode();
        if (childNode == null)
            return false;
        IElementType currType = childNode.getElementType();
        if (currType == PhpDocTokenTypes.DOC_COMMENT_END || currType == PhpDocElementTypes.phpDocSpecialTag) {
            return false;
        }

        if (element instanceof PhpDocTag) {
            PsiElement prevChild = element.getPrevSibling();
            if (prevChild != null) {
                ASTNode prevNode = prevChild.getNode();
                if (prevNode != null) {
                    if (prevNode.getElementType() == PhpDocTokenTypes.DOC_LBRACE) {
                        // The preceding '{' was already copied as plain text by the generic branch
                        // on the previous step, so it is removed before the rendered tag is
                        // appended. The buffer therefore must end with that brace.
                        buf.deleteCharAt(buf.length() - 1);
                        buf.append(processInlineTag((PhpDocTag) element));
                        return true;
                    }
                    return false;
                }
            }
        } else if (currType == PhpDocElementTypes.phpDocTagValue) {
            PsiElement valueChild = element.getFirstChild();
            while (valueChild != null) {
                PsiElement next = valueChild.getNextSibling();
                // Inline tags nested inside a tag value, such as "@return Foo {@see Bar}", are
                // rendered here as well, and the walk then skips their closing brace.
                if (PhpPsiUtil.isOfType(valueChild, PhpDocTokenTypes.DOC_LBRACE) && next instanceof PhpDocTag && PhpDocTagImpl.isInline((PhpDocTag) next)) {
                    buf.append(processInlineTag((PhpDocTag) next));
                    valueChild = getNextSiblingIgnoringInlineDocTagRBrace(next);
                } else {
                    buf.append(valueChild.getNode().getChars());
                    valueChild = valueChild.getNextSibling();
                }
            }
            return true;
        }
        // A tag without a previous sibling or AST node reaches this point and is copied as raw
        // text.
        if (currType != PhpDocTokenTypes.DOC_LEADING_ASTERISK && currType != PhpDocTokenTypes.DOC_COMMENT_START) {
            String elementText = element.getText();
            if (childNode.getPsi() instanceof PsiWhiteSpace && childNode.textContains('\n')) {
                // we should remove '*' from lines like in
                // /**
                //  * multiline docText
                //   **/
                int lastEolPos = elementText.lastIndexOf('\n');
                // Example: whitespace "\n   " becomes "\n", so the indentation before the next
                // line's asterisk is not kept.
                if (lastEolPos >= 0) {
                    elementText = elementText.substring(0, lastEolPos + 1);
                }
            }

            buf.append(elementText);
        }

        return true;
    }

    private static String processInlineTag(PhpDocTag tagElement) {
        final ASTNode node = tagElement.getNode();
        final StringBuilder outBuf = new StringBuilder();

        if (node != null) {
            String tagName = null;
            final StringBuilder textBuf = new StringBuilder();
            for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
                if (child.getElementType() == PhpDocTokenTypes.DOC_TAG_NAME) {
                    tagName = child.getText();
                } else if (child.getElementType() == PhpDocElementTypes.phpDocRef) {
                    textBuf.append(child.getText()).append(" ");
                } else if (child.getElementType() == PhpDocElementTypes.phpDocTagValue) {
                    for (ASTNode valueChild = child.getFirstChildNode(); valueChild != null; valueChild = valueChild.getTreeNext()) {
                        textBuf.append(valueChild.getText());
                    }
                }
            }

            if (tagName != null) {
                appendInlineTag(outBuf, tagName, textBuf.toString());
                return outBuf.toString();
            }
        }

        return markAsError(tagElement.getText());
    }

    private static void appendInlineTag(@NotNull StringBuilder outBuf, @NotNull String tagName, @NotNull @NlsSafe String tagValue) {
        if (LINK_TAG.equals(tagName) || SEE_TAG.equals(tagName)) {
            String[] chunks = tagValue.split(" ");
            if (chunks.length > 0) {
                String linkValue = chunks[0].trim();
                // replace removes every occurrence of the target text from the value, not only the
                // leading one.
                String linkDesc = tagValue.replace(linkValue, "").trim();
                String target;
                if (!linkValue.startsWith("http://") && !linkValue.startsWith("https://")) {
                    target = "psi_element://" + linkValue;
                } else {
                    target = linkValue;
                }
                outBuf.append(HtmlChunk.link(target, !linkDesc.isEmpty() ? linkDesc : linkValue));
            }
        } else if (INHERITDOC_TAG.equalsIgnoreCase(tagName)) {
            outBuf.append(tagName);
        }
    }

    /**
     * Wraps the text in red-underlined HTML so unparseable inline tags stand out in rendered docs.
     */
    private static String markAsError(String text) {
        return "<u color='red'>" + text + "</u>";
    }

    /**
     * Builds the HTML header of a declaration by walking the element's direct children in order.
     * Walking stops at the first group statement, '{' or ':', so bodies and anything after a colon
     * are left out. The name identifier becomes a link, and extends/implements lists become
     * comma-separated links. Parameters are rendered through PhpFunctionDocSource, attribute lists
     * through appendAttributeListDoc, and other children are escaped by prepareText.
     */
    public static String extractDefinition(PhpNamedElement psiElement) {
        StringBuilder buf = new StringBuilder();
        PsiElement child = psiElement.getFirstChild();
        boolean hasAttribute = psiElement instanceof PhpAttributesOwner && !((PhpAttributesOwner) psiElement).getAttributes().isEmpty();

        while (child != null) {
            ASTNode node = child.getNode();
            // node may be null for non-AST children; those are not break points and fall through
            // to the cases below.
            if (node != null && (PhpElementTypes.ANY_GROUP_STATEMENT.contains(node.getElementType()) || node.getElementType() == PhpTokenTypes.chLBRACE || node.getElementType() == PhpTokenTypes.opCOLON)) {
                break;
            }

            if (PhpPsiUtil.isOfType(child, PhpTokenTypes.IDENTIFIER)) {
                if (psiElement instanceof PhpClassMember) {
                    PhpClassMemberDocSource.appendLink(buf, (PhpClassMember) psiElement);
                } else {
                    PhpNamedElementDocSource.appendLink(buf, psiElement.getFQN(), psiElement.getNamespaceName());
                }
            } else if (child instanceof ExtendsList || child instanceof ImplementsList) {
                // The "extends"/"implements" keyword is written here only when the list has
                // references, so an empty list adds nothing.
                List<ClassReference> elements = child instanceof ExtendsList ? ((ExtendsList) child).getReferenceElements() : ((ImplementsList) child).getReferenceElements();
                if (!elements.isEmpty()) {
                    buf.append(child instanceof ExtendsList ? "extends " : "implements ");
                    for (ClassReference element : elements) {
                        PhpNamedElementDocSource.appendLink(buf, element.getFQN(), element.getNamespaceName());
                        buf.append(", ");
                    }
                    // Removes the ", " left after the last reference; this relies on the list
                    // being non-empty.
                    buf.setLength(buf.length() - 2);
                }

            } else if (child instanceof ParameterList) {
                PsiElement parameterListChild = child.getFirstChild();
                while (parameterListChild != null) {
                    if (parameterListChild instanceof Parameter) {
                        // The third argument tells the signature writer that the parameters belong
                        // to a method declared by a @method tag rather than by code.
                        PhpFunctionDocSource.appendParameterSignature((Parameter) parameterListChild, buf, psiElement instanceof PhpDocMethod);
                    } else {
                        buf.append(prepareText(parameterListChild.getText()));
                    }
                    parameterListChild = parameterListChild.getNextSibling();
                }
            } else if (child instanceof PhpAttributesList) {
                appendAttributeListDoc(psiElement, buf, (PhpAttributesList) child);
            } else if (!hasAttribute || !(child instanceof PhpDocComment)) {
                buf.append(prepareText(child.getText()));
            }

            child = child.getNextSibling();
        }

        return buf.toString().trim();
    }

    /**
     * Writes the attributes as one bracket group followed by a space, e.g. "#[Attr(1, 'x'), Other]
     * ". Each attribute name links to its FQN, and the parent namespace serves as the namespace
     * part. Arguments are copied as raw source text. Attributes whose FQN is null are skipped, and
     * an empty list writes nothing.
     */
    public static void appendAttributeListDoc(PhpNamedElement psiElement, StringBuilder buf, PhpAttributesList child) {
        Collection<@NotNull PhpAttribute> attributes = child.getAttributes();
        if (!attributes.isEmpty()) {
            buf.append("#[");
            for (PhpAttribute attribute : attributes) {
                String fqn = attribute.getFQN();
                if (fqn == null) {
                    continue;
                }
                PhpNamedElementDocSource.appendLink(buf, fqn, PhpLangUtil.getParentNamespaceFQN(fqn));

                PsiElement[] parameters = attribute.getParameters();
                if (parameters.length > 0) {
                    buf.append("(");
                    buf.append(StringUtil.join(parameters, PsiElement::getText, ", "));
                    buf.append(")");
                }
                buf.append(", ");
            }
            // Drops the ", " written after the last rendered attribute before closing the bracket.
            buf.setLength(buf.length() - 2);
            buf.append("] ");
        }
    }

    /**
     * Escapes text for HTML output: code blocks become pre blocks, script tags are neutralised,
     * blank lines become line breaks, and a "<" not starting a tag becomes "&lt;"; for example "a
     * < b" turns into "a &lt; b".
     */
    public static String prepareText(String text) {
        // The last replacement escapes '<' only before a character that is not a letter or '/', or
        // at the end, so tags such as <pre>, <br> and </b> pass through while "a < b" or "<1" are
        // escaped. The script replacements run before it, so their output holds no bare '<' for it
        // to touch.
        String result = text
                .replace("<code>", "<pre>")
                .replace("</code>", "</pre>")
                .replace("<script", "&lt;script")
                .replace("</script>", "&lt;/script&gt;")
                .replaceAll("\n\\s*\n", "<br>")
                .replaceAll("<([^a-zA-Z/]|$)", "&lt;$1");
        return result;
    }

    @Nullable
    public static String getParamName(@NotNull PhpDocTag docTag, @NotNull Function function) {
        final PsiElement tagName = docTag.getFirstChild();

        if (tagName == null || !PARAM_TAG.equals(tagName.getText())) {
            return null;
        }

        // The walk starts at the "@param" token itself, which getParamName(PsiElement) rejects
        // because it has no '$'.
        for (PsiElement nextElement = tagName; nextElement != null; nextElement = nextElement.getNextSibling()) {
            final String paramName = getParamName(nextElement);
            if (paramName != null) return paramName;
        }

        // Probably it's a bad style to omit parameter name, but anyway it's supported.
        PsiElement nextElement = docTag.getNextPsiSibling();
        if (nextElement instanceof PsiWhiteSpace) {
            nextElement = nextElement.getNextSibling();
        }

        if (nextElement != null) {
            final String candidateName = nextElement.getText();

            // Parameter names are compared exactly, so the candidate must be written without '$'
            // to match.
            for (Parameter parameter : function.getParameters()) {
                if (candidateName.equals(parameter.getName())) {
                    return candidateName;
                }
            }
        }
        return null;
    }

    /**
     * Accepts "$name", "&$name" and "...$name" and strips the prefix. The old variadic spelling
     * "$args,..." is cut at ",...", giving "args". Any other text is not a variable and gives
     * null.
     */
    @Nullable
    private static String getParamName(PsiElement element) {
        String text = element.getText();
        if (StringUtil.startsWithChar(text, '$')) {
            text = text.substring(1);
        } else if (text.startsWith("&$")) {
            text = text.substring(2);
        } else if (text.startsWith("...$")) {
            text = text.substring(4);
        } else {
            return null;
        }
        int unlimitedPos = text.indexOf(",...");
        // The check is > 0 rather than >= 0, so text that starts with ",..." after the prefix is
        // kept whole.
        if (unlimitedPos > 0) {
            text = text.substring(0, unlimitedPos);
        }
        return text;
    }

    public static String @NotNull [] getRawParamTypeStrings(@NotNull PhpDocTag docTag, @NotNull Function function) {
        final PsiElement tagName = docTag.getFirstChild();

        final List<String> typeStrings = new ArrayList<>();

        if (tagName != null && PARAM_TAG.equals(tagName.getText())) {
            String paramName = getParamName(docTag, function);

            PsiElement nextElement = tagName.getNextSibling();
            if (nextElement instanceof PsiWhiteSpace) {
                nextElement = nextElement.getNextSibling();
            }
            if (nextElement != null) {
                String text = nextElement.getText();
                // A variable in first position means the tag names the parameter without giving a
                // type.
                if (StringUtil.startsWithChar(text, '$') || text.startsWith("&$") || (paramName != null && paramName.equals(text))) {
                    //its variable -> type not set
                } else {
                    typeStrings.add(text);
                    nextElement = nextElement.getNextSibling();

                    boolean typeExpected = false;
                    while (nextElement != null) {
                        // Assumes every sibling in a @param tag has an AST node.
                        IElementType currType = nextElement.getNode().getElementType();

                        if (currType == PhpDocTokenTypes.DOC_PIPE) {
                            typeExpected = true;
                        } else if (!(nextElement instanceof PsiWhiteSpace)) {
                            if (typeExpected) {
                                typeStrings.add(nextElement.getText());
                                typeExpected = false;
                            } else {
                                break;
                            }
                        }

                        nextElement = nextElement.getNextSibling();
                    }
                }
            }
        }

        if (typeStrings.isEmpty()) {
            typeStrings.add("mixed");
        }

        return ArrayUtilRt.toStringArray(typeStrings);
    }

    public static PhpType getParamType(@NotNull PhpDocTag docTag, @NotNull Function function) {
        if (docTag instanceof PhpDocParamTag && docTag.textContains('$')) {
            PhpType docType = docTag.getGlobalType();
            if (!docType.isEmpty()) {
                return docType;
            }
        }

        String[] typeStrings = getRawParamTypeStrings(docTag, function);
        PhpType paramType = new PhpType();
        for (String typeString : typeStrings) {
            paramType.add(getTypeString(typeString, function));
        }
        return paramType;
    }

    /**
     * "$this", "self" and "static" are returned unchanged because they depend on the calling
     * context. Primitive names gain a leading backslash ("int" becomes "\int", "\int" stays as it
     * is), and any other name goes through PhpReferenceImpl.findNamespaceName with element as the
     * context.
     */
    public static String getTypeString(@NotNull String text, @NotNull PhpPsiElement element) {
        String typeString = text;

        if ("$this".equals(text)) {
            return text;
        } else if ("self".equals(text)) {
            return text;
        } else if ("static".equals(text)) {
            return text;
        }

        if (!PhpType.isPrimitiveType(typeString) && !PhpType.isPluralPrimitiveType(typeString)) {
            typeString = PhpReferenceImpl.findNamespaceName(typeString, element);
        } else {
            typeString = StringUtil.startsWithChar(typeString, '\\') ? typeString : "\\" + typeString; // turn primitives to fqn
        }

        return typeString;
    }

    @NotNull
    public static String getParamTagValue(PhpDocTag paramTag, Function function) {
        PsiElement childElement = paramTag.getFirstChild();

        if (childElement == null || !PhpDocUtil.PARAM_TAG.equals(childElement.getText())) {
            return "";
        }

        String afterString = getParamName(paramTag, function);
        final String prefixedString = afterString != null ? "$" + afterString : null;
        if (afterString == null) {
            String[] typeStrings = getRawParamTypeStrings(paramTag, function);
            // getRawParamTypeStrings never returns an empty array, so indexing its last entry is
            // valid.
            afterString = typeStrings[typeStrings.length - 1];
        }

        final StringBuilder result = new StringBuilder();

        boolean isCollecting = false;
        while (childElement != null) {
            final String elementText = childElement.getText();

            // The append comes before the marker test, so the marker's own text is not included,
            // while every later sibling is, whatever its text.
            if (isCollecting) {
                result.append(elementText);
            }

            if (elementText.equals(afterString) || elementText.equals(prefixedString)) {
                isCollecting = true;
            }

            childElement = childElement.getNextSibling();
        }

        final String trimmed = result.toString().trim();
        return trimmed;
    }

    /**
     * Decides whether a tag starts a doc line (previous sibling, past one whitespace, is a leading
     * asterisk) and looks like a block tag. That holds when its name is in ALL_TAGS, or when the
     * name is followed by nothing, by a type, variable or reference, or by a value that is empty
     * or starts with an identifier or text token. Everything else, including tags in the middle of
     * a line, gives false.
     */
    public static boolean isSimpleTag(PsiElement element) {
        if (!(element instanceof PhpDocTag)) {
            return false;
        }
        PsiElement prev = element.getPrevSibling();
        if (prev instanceof PsiWhiteSpace) {
            prev = prev.getPrevSibling();
        }
        final IElementType prevType = PsiUtilCore.getElementType(prev);

        if (prevType == PhpDocTokenTypes.DOC_LEADING_ASTERISK || prevType == PhpDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK) {
            PsiElement child = element.getFirstChild();
            if (child instanceof PsiWhiteSpace) {
                child = child.getNextSibling();
            }

            if (PhpPsiUtil.isOfType(child, PhpDocTokenTypes.DOC_TAG_NAME)) {
                if (ALL_TAGS_MAP.contains(child.getText())) {
                    return true;
                }

                child = PhpPsiUtil.getNextSiblingIgnoreWhitespace(child, true);
                if (child == null) {
                    return true;
                }

                final IElementType childType = child.getNode().getElementType();
                if (childType == PhpDocElementTypes.phpDocType || childType == PhpDocElementTypes.phpDocVariable || childType == PhpDocElementTypes.phpDocRef) {
                    return true;
                } else if (childType == PhpDocElementTypes.phpDocTagValue) {
                    child = child.getFirstChild();
                    if (child == null || PhpPsiUtil.isOfType(child, PhpDocTokenTypes.DOC_IDENTIFIER) || PhpPsiUtil.isOfType(child, PhpDocTokenTypes.DOC_TEXT)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Walks up from the parent, so the element itself is never tested. The walk stops with false
     * at the file or at an enclosing doc comment. True therefore requires a phpDocAttributeList
     * ancestor found before either boundary.
     */
    public static boolean isInsidePhpDocAttributeList(@NotNull PsiElement element) {
        PsiElement parent = element.getParent();
        while (parent != null) {
            if (parent instanceof PsiFile || parent instanceof PhpDocComment) {
                return false;
            }
            if (PhpPsiUtil.isOfType(parent, PhpDocElementTypes.phpDocAttributeList)) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    public static boolean isDocVarType(@Nullable String tagName) {
        return PhpDocUtil.VAR_TAG.equals(tagName) || PhpDocUtil.GLOBAL_TAG.equals(tagName) || PhpDocUtil.TYPE_TAG.equals(tagName);
    }

    @NotNull
    public static String getTypePresentation(@NotNull Project project, @NotNull PhpType phpType, @Nullable PhpPsiElement scope) {
        return getTypePresentation(project, phpType, scope, null);
    }

    /**
     * Globalizes the type and prints its members joined by '|', ordered by docTypesComparator.
     * Code style settings are read only when a scope is given. Without a scope no null ordering is
     * applied and names are not shortened.
     */
    @NotNull
    public static String getTypePresentation(@NotNull Project project, @NotNull PhpType phpType, @Nullable PhpPsiElement scope, @Nullable PhpTypeDeclaration sortBy) {
        PhpCodeStyleSettings codeStyleSettings = scope == null ? null : CodeStyle.getCustomSettings(scope.getContainingFile(), PhpCodeStyleSettings.class);
        Comparator<String> comparator = docTypesComparator(sortBy, codeStyleSettings);
        return toQualifiedPresentation(phpType.global(project), scope, codeStyleSettings, comparator);
    }

    /**
     * Null placement from settings, when given, is the primary key. Ties are broken by the order
     * of sortBy's class references, or case-insensitively when sortBy is null. Example with null
     * first and no sortBy: {"\Foo", "\null", "\bar"} orders as "\null", "\bar", "\Foo".
     */
    public static Comparator<String> docTypesComparator(@Nullable PhpTypeDeclaration sortBy,
                                                        @Nullable PhpCodeStyleSettings codeStyleSettings) {
        Comparator<String> nullOrderSettingsComparator = codeStyleSettings == null ? null : nullOrderSettingsComparator(codeStyleSettings);
        Comparator<String> typeDeclarationComparator = sortBy == null ? String.CASE_INSENSITIVE_ORDER : typeDeclarationComparator(sortBy);
        return nullOrderSettingsComparator == null ? typeDeclarationComparator :
                nullOrderSettingsComparator.thenComparing(typeDeclarationComparator);
    }

    /**
     * With DONT_FORCE every pair compares equal, leaving the order to the following comparator.
     * Otherwise "\null", matched ignoring case, is forced to the front or back.
     */
    private static Comparator<String> nullOrderSettingsComparator(@NotNull PhpCodeStyleSettings settings) {
        if (settings.NULL_TYPE_POSITION == PhpCodeStyleSettings.PhpDocNullPosition.DONT_FORCE) {
            return (o1, o2) -> 0;
        }
        return (o1, o2) -> {
            if ("\\null".equalsIgnoreCase(o1)) {
                return settings.NULL_TYPE_POSITION == PhpCodeStyleSettings.PhpDocNullPosition.IN_THE_BEGINNING ? -1 : 1;
            } else if ("\\null".equalsIgnoreCase(o2)) {
                return settings.NULL_TYPE_POSITION == PhpCodeStyleSettings.PhpDocNullPosition.IN_THE_BEGINNING ? 1 : -1;
            }
            return 0;
        };
    }

    /**
     * Maps each class reference of the declaration to the first entry of its global declared type,
     * giving the declaration's own order. Listed types keep that order and come before unlisted
     * ones. Two unlisted types (both index -1) or the same entry fall back to case-insensitive
     * order. Each reference's global type must hold at least one entry for iterator().next().
     */
    private static Comparator<String> typeDeclarationComparator(@NotNull PhpTypeDeclaration element) {
        List<String> references = ContainerUtil.map(element.getClassReferences(),
                c -> c.getDeclaredType().global(c.getProject()).getTypes().iterator().next());
        return (o1, o2) -> {
            int index1 = references.indexOf(o1);
            int index2 = references.indexOf(o2);
            if (index1 == index2) {
                return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
            } else if (index1 < 0) {
                return 1;
            } else if (index2 < 0) {
                return -1;
            }
            return Integer.compare(index1, index2);
        };
    }

    @NotNull
    public static PhpType getReturnType(@NotNull Function function) {
        // A non-empty declared type takes precedence over the inferred one.
        PhpType type = getDeclaredOrInferredType(function);
        PhpType globalInferredType = type.global(function.getProject());
        // if global type computing for unknown class was failed then the type will be unknown
        // but if it's the main type then we'll try to set mixed at least
        PhpType type1 = globalInferredType.filterUnknown().isEmpty() && !type.isEmpty() ? PhpType.MIXED : globalInferredType;
        return type1;
    }

    /**
     * Adds the type of a constant default value when it does not overlap the declared or inferred
     * type. For example, a parameter typed Foo with default null also gets the null constant's
     * type. Defaults that are not constant references are ignored.
     */
    public static PhpType getParameterType(@NotNull Parameter parameter) {
        PhpType declaredOrInferredType = getDeclaredOrInferredType(parameter).global(parameter.getProject());
        ConstantReference defaultValue = ObjectUtils.tryCast(parameter.getDefaultValue(), ConstantReference.class);
        if (defaultValue != null && !PhpType.intersects(defaultValue.getType(), declaredOrInferredType)) {
            return PhpType.or(declaredOrInferredType, defaultValue.getType());
        }
        return declaredOrInferredType;
    }

    /**
     * The declared type is used whenever it is non-empty; inference is consulted only as a
     * fallback.
     */
    private static PhpType getDeclaredOrInferredType(@NotNull PhpTypedElement typedElement) {
        PhpType declaredType = typedElement.getDeclaredType();
        if (!declaredType.isEmpty()) return declaredType;
        return typedElement.getInferredType();
    }

    @NotNull
    public static List<PhpDocTag> collectTagsConsideringInheritance(@NotNull Function function, @NotNull String tagName) {
        List<PhpDocTag> tags = new SmartList<>();
        if (processFunction(function, tagName, tags)) {
            if (function instanceof Method) {
                // processFunction's false result, for a comment without @inheritDoc, is returned
                // to the hierarchy walker as the processor's answer.
                PhpClassHierarchyUtils.processSuperMethods((Method) function,
                        (classMember, subClass, baseClass) -> processFunction((Method) classMember, tagName, tags));
            }
        }
        return tags;
    }

    private static boolean processFunction(@NotNull Function function, @NotNull String name, @NotNull List<PhpDocTag> tags) {
        if (!(function instanceof PhpDocMethod)) {
            PhpDocComment comment = function.getDocComment();
            if (comment != null) {
                tags.addAll(Arrays.asList(comment.getTagElementsByName(name)));
                if (!comment.hasInheritDocTag()) {
                    return false;
                }
            }
        }
        return true;
    }


    public static boolean hasOnlyNoInspectionTag(@NotNull PhpDocComment comment) {
        return PhpDocUtil.hasOnlyTagWithName(comment, PhpDocUtil.NOINSPECTION);
    }


    /**
     * Requires exactly one tag child, with a name matching ignoring case, and no other children
     * besides whitespace, tags and the structural tokens below. Any description text makes the
     * result false; zero or several tags also give false.
     */
    public static boolean hasOnlyTagWithName(@NotNull final PhpDocComment comment, String tagName) {
        List<PhpDocTag> tags = PhpPsiUtil.getChildren(comment, PhpDocTag.INSTANCEOF);
        if (tags.size() == 1) {
            PhpDocTag tag = ContainerUtil.getFirstItem(tags);
            if (tag != null && tagName.equalsIgnoreCase(tag.getName())) {
                for (PsiElement child = comment.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (!(child instanceof PsiWhiteSpace) && !(child instanceof PhpDocTag) && !PhpPsiUtil.isOfType(child, ALLOWED_PHP_DOC_TOKENS)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Comment delimiters and leading asterisks, the only non-tag, non-whitespace tokens
     * hasOnlyTagWithName tolerates.
     */
    public final static TokenSet ALLOWED_PHP_DOC_TOKENS = TokenSet.create(
            PhpDocTokenTypes.DOC_COMMENT_START, PhpDocTokenTypes.DOC_LEADING_ASTERISK, PhpDocTokenTypes.DOC_COMMENT_END
    );

    /**
     * Starts from the type's own sorted set and re-sorts into a TreeSet when a comparator is
     * given. Members are joined with '|', and entries starting with '?' are skipped. Fully
     * qualified names are shortened relative to scope unless the style asks for FQCNs. A non-null
     * scope requires non-null settings here, which getTypePresentation ensures.
     */
    @NotNull
    private static String toQualifiedPresentation(@NotNull PhpType phpType, @Nullable PhpPsiElement scope, PhpCodeStyleSettings codeStyleSettings,
                                                  @Nullable Comparator<String> comparator) {
        Set<String> types = phpType.getTypesSorted();
        if (comparator != null) {
            Set<String> sortedTypes = new TreeSet<>(comparator);
            sortedTypes.addAll(types);
            types = sortedTypes;
        }
        StringBuilder typeBuilder = new StringBuilder();
        // Marks that one type has been written, so '|' goes only between types.
        boolean flag = false;
        for (String type : types) {
            if (!type.startsWith("?")) {
                if (!flag) {
                    flag = true;
                } else {
                    typeBuilder.append("|");
                }
                String normalizedType = PhpType.toString(type);
                if (scope != null && !codeStyleSettings.PHPDOC_USE_FQCN && PhpLangUtil.isFqn(normalizedType)) {
                    typeBuilder.append(PhpCodeInsightUtil.createQualifiedName(scope, normalizedType, true, true));
                } else {
                    typeBuilder.append(normalizedType);
                }
            }
        }
        return typeBuilder.toString();
    }


    /**
     * The processor returns false at the first match, which makes the traversal return false;
     * negating that gives whether any tag matched.
     */
    public static boolean hasDocTagWithName(@NotNull PhpDocComment docComment, @NotNull String tagName) {
        return !processTagElementsByName(docComment, tagName, tag -> false);
    }


    /**
     * Feeds each tag whose name matches any of tagNames to the processor, stopping and returning
     * false as soon as it returns false. A null entry in tagNames matches every tag, and an empty
     * array matches none. The stub path is taken when a loaded stub exists, so the comment's AST
     * need not be parsed; otherwise the direct PSI children are scanned.
     */
    public static boolean processTagElementsByNames(@NotNull PhpDocComment comment,
                                                    @NotNull Processor<? super PhpDocTag> processor,
                                                    String... tagNames) {
        PhpDocCommentStub stub = comment instanceof PhpDocCommentImpl ? (PhpDocCommentStub) ((PhpDocCommentImpl) comment).getGreenStub() : null;
        if (stub != null) {
            for (StubElement child : stub.getChildrenStubs()) {
                if (child instanceof PhpDocTagStub) {
                    PhpDocTagStub tagStub = (PhpDocTagStub) child;
                    String tagStubName = tagStub.getName();
                    if (ContainerUtil.exists(tagNames, requestedName -> requestedName == null || requestedName.equals(tagStubName))) {
                        if (!processor.process(tagStub.getPsi())) {
                            return false;
                        }
                    }
                }
            }
        } else {
            for (PsiElement child = comment.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof PhpDocTag) {
                    final String name = ((PhpDocTag) child).getName();
                    if (ContainerUtil.exists(tagNames, requestedName -> requestedName == null || requestedName.equals(name))) {
                        if (!processor.process((PhpDocTag) child)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }


    /**
     * A null tagName passes through as a single null entry, so every tag is processed.
     */
    public static boolean processTagElementsByName(@NotNull PhpDocComment comment,
                                                   @Nullable String tagName,
                                                   @NotNull Processor<? super PhpDocTag> processor) {
        return processTagElementsByNames(comment, processor, tagName);
    }

    /**
     * Returns the ranges of the first and last child within the comment, normally its opening and
     * closing delimiters; the set holds one range if both coincide. The comment must have
     * children.
     */
    @NotNull
    public static Collection<TextRange> getRangesToHighlight(@NotNull PhpDocComment comment) {
        return ContainerUtil.set(comment.getFirstChild().getTextRangeInParent(), comment.getLastChild().getTextRangeInParent());
    }

}
