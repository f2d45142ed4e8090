/*
 * Checks the Dockerfile features registered for DockerLanguage against the hand-built tree in
 * dockerFile: folding, stage separator markers, variable and keyword completion, COPY source paths
 * and the quote handler. The tree has a three-line comment block and a build stage that declares
 * GOPATH and VERSION, with a RUN that references a variable. A separator comment follows, then a
 * final stage with three COPY forms. The fields keep the elements the tests address directly, and
 * text is the tree's rendered text, used to cut expected ranges.
 */
package com.intellij.docker.dockerFile

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.PlainPrefixMatcher
import com.intellij.codeInsight.daemon.LineMarkerProviders
import com.intellij.codeInsight.editorActions.QuoteHandler
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.lang.LanguageExtension
import com.intellij.lang.folding.LanguageFolding
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.highlighter.HighlighterIterator
import com.intellij.plugins.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.psi.PsiElement
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class DockerFileEditingTest {
  /**
   * Completion position: the name leaf after $ in RUN echo $V.
   */
  private val runVar = leaf("V")
  /**
   * Kept so the marker test can check that the second stage's marker is attached to this comment.
   */
  private val separatorComment = comment("# final image")
  private val secondFrom = From(leaf("FROM", DockerTokenTypes.FROM), ws(), leaf("alpine"))
  private val dockerFile = file(
    comment("## Build stage"), ws("\n"), comment("# compiles the app"), ws("\n"), comment("##"), ws("\n"),
    From(leaf("FROM", DockerTokenTypes.FROM), ws(), leaf("golang"), ws(), Stage(leaf("AS"), ws(), leaf("build"))), ws("\n"),
    Env(leaf("ENV", DockerTokenTypes.ENV), ws(), EnvDecl(leaf("GOPATH"), leaf("=/go"))), ws("\n"),
    Arg(leaf("ARG", DockerTokenTypes.ARG), ws(), ArgDecl(leaf("VERSION"))), ws("\n"),
    Command(leaf("RUN", DockerTokenTypes.RUN), ws(), leaf("echo"), ws(), VarRef(leaf("$"), runVar)), ws("\n\n"),
    separatorComment, ws("\n"),
    secondFrom, ws("\n"),
    Env(leaf("ENV", DockerTokenTypes.ENV), ws(), EnvDecl(leaf("HOME"), leaf("=/root"))), ws("\n"),
    Copy(leaf("COPY", DockerTokenTypes.COPY), ws(), Option(leaf("--"), leaf("from"), leaf("=build")), ws(),
         FileArg(Segment(leaf("/app"))), ws(), FileArg(Segment(leaf("/app")))), ws("\n"),
    Copy(leaf("COPY", DockerTokenTypes.COPY), ws(), FileArg(Segment(leaf("main.go"))), ws(),
         FileArg(Segment(VarRef(leaf("$"), leaf("SRC")))), ws(), FileArg(Segment(leaf("./src/"))), ws(),
         FileArg(Segment(leaf("/dst/")))), ws("\n"),
    Copy(leaf("COPY", DockerTokenTypes.COPY), ws(),
         Json(leaf("["), Node(leaf("\"", DockerTokenTypes.QUOTE), leaf("a\\tb.txt"), leaf("\"", DockerTokenTypes.QUOTE)), leaf(","),
              Node(leaf("\"", DockerTokenTypes.QUOTE), VarRef(leaf("$"), leaf("X")), leaf("\"", DockerTokenTypes.QUOTE)), leaf(","),
              Node(leaf("\"", DockerTokenTypes.QUOTE), leaf("/dst"), leaf("\"", DockerTokenTypes.QUOTE)), leaf("]"))))

  /**
   * Rendered text, beginning "## Build stage\n# compiles the app\n##\nFROM golang AS build".
   */
  private val text = dockerFile.text

  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugins() {
      PluginManagerCore.loadPlugins()
    }
  }

  @Test
  fun foldsCommentBlocksThenStages() {
    val builder = LanguageFolding.INSTANCE.forLanguage(DockerLanguage)!!
    val regions = builder.buildFoldRegions(dockerFile, TextDocument(text), false)
    // Expected regions: the three-line comment block, the first stage from FROM golang up to the
    // blank line, and the second stage from FROM alpine to the end. The lone "# final image"
    // comment gets no region of its own.
    assertEquals(listOf("## Build stage\n# compiles the app\n##", text.substring(text.indexOf("FROM golang"), text.indexOf("\n\n")),
                        text.substring(text.indexOf("FROM alpine")).trimEnd()),
                 regions.map { it.range.substring(text) })
    // The comment block shows its first line as "# Build stage ...", and a stage shows its FROM
    // line followed by " ...".
    assertEquals("# Build stage ...", builder.getPlaceholderText(regions[0].element, regions[0].range))
    assertEquals("FROM golang AS build ...", builder.getPlaceholderText(regions[1].element, regions[1].range))
  }

  @Test
  fun separatorSitsAboveTheCommentOfEveryLaterStage() {
    val provider = LineMarkerProviders.getInstance().forLanguage(DockerLanguage)!!
    // The marker for the second FROM is attached to the comment directly above it, while the first
    // FROM gets no marker.
    assertSame(separatorComment, provider.getLineMarkerInfo(secondFrom)!!.element)
    assertNull(provider.getLineMarkerInfo(dockerFile.children.filterIsInstance<From>().first()))
  }

  @Test
  fun variableCompletionOffersTheCurrentStageOnly() {
    val result = CompletionResultSet(PlainPrefixMatcher(""))
    CompletionContributor.forLanguage(DockerLanguage).single().fillCompletionVariants(CompletionParameters(runVar, dockerFile, CompletionType.BASIC, 0, 1), result)
    // Only GOPATH and VERSION, declared in the first stage, are offered; HOME, declared in the
    // later stage, is not.
    assertEquals(listOf("GOPATH", "VERSION"), result.elements.map { it.lookupString })
  }

  @Test
  fun keywordsAreOfferedAtLineStartOnly() {
    val lineStart = leaf("R")
    val afterWord = leaf("x")
    // Building the file only gives the two leaves parents and line positions, and its value is
    // unused.
    file(Command(lineStart), ws("\n"), Command(leaf("RUN", DockerTokenTypes.RUN), ws(), afterWord))
    val result = CompletionResultSet(PlainPrefixMatcher(""))
    val contributor = CompletionContributor.forLanguage(DockerLanguage).single()
    contributor.fillCompletionVariants(CompletionParameters(lineStart, null, CompletionType.BASIC, 0, 1), result)
    // At the start of a line the offered keywords include FROM, RUN, COPY and ONBUILD.
    assertTrue(result.elements.map { it.lookupString }.containsAll(listOf("FROM", "RUN", "COPY", "ONBUILD")))
    val none = CompletionResultSet(PlainPrefixMatcher(""))
    contributor.fillCompletionVariants(CompletionParameters(afterWord, null, CompletionType.BASIC, 0, 1), none)
    assertTrue(none.elements.isEmpty())
  }

  @Test
  fun copySourcesSkipFromOptionVariablesAndDestination() {
    // Trace: COPY --from=build copies from a stage and is skipped. main.go $SRC ./src/ /dst/
    // yields main.go and ./src/, dropping the variable and the last argument. The JSON form yields
    // a tab-separated a\tb.txt with its escape decoded, dropping $X and /dst.
    assertEquals(listOf("main.go", "./src/", "a\tb.txt"), dockerFile.localCopySourcePaths())
  }

  @Test
  fun quotesOpenAfterSeparatorsAndEmptyPairsDoNotClose() {
    val handler = LanguageExtension<QuoteHandler>("com.intellij.lang.quoteHandler").forLanguage(DockerLanguage)!!
    // In RUN echo "x" the quote at offset 9 follows a space and opens; in RUN echo=a"x" the quote
    // at offset 10 follows a letter and does not open.
    assertTrue(handler.isOpeningQuote(Quote("RUN echo \"x\"", 9, 12), 9))
    assertFalse(handler.isOpeningQuote(Quote("RUN echo=a\"x\"", 10, 13), 10))
    // In RUN "x" the quote at offset 6 closes a non-empty string, while in RUN "" the quote at
    // offset 5 ends an empty pair and is not a closing quote.
    assertTrue(handler.isClosingQuote(Quote("RUN \"x\"", 4, 7), 6))
    assertFalse(handler.isClosingQuote(Quote("RUN \"\"", 4, 6), 5))
  }

  private class TextDocument(private val text: String) : Document {
    /**
     * Supplies only the characters, which is what the folding builder and the quote handler read
     * here.
     */
    override fun getCharsSequence(): CharSequence = text
  }

  /**
   * A one-token iterator: a QUOTE token from start to end over the given text.
   */
  private class Quote(private val text: String, private val start: Int, private val end: Int) : HighlighterIterator {
    override fun getStart() = start
    override fun getEnd() = end
    override fun getTokenType() = DockerTokenTypes.QUOTE
    override fun getDocument(): Document = TextDocument(text)
  }
}
