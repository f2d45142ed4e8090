/*
 * Refines quote pairing for Dockerfile QUOTE tokens: each check first asks the base handler, then
 * inspects raw document characters around the token's start.
 */
package com.intellij.docker.dockerFile.quoteHandler

import com.intellij.codeInsight.editorActions.SimpleTokenSetQuoteHandler
import com.intellij.openapi.editor.highlighter.HighlighterIterator
import com.intellij.plugins.docker.dockerFile.lexer.DockerTokenTypes

class DockerQuoteHandler : SimpleTokenSetQuoteHandler(DockerTokenTypes.QUOTE) {

	override fun isClosingQuote(iterator: HighlighterIterator, offset: Int): Boolean {
		// The token start, not the caret offset, anchors the check, so a token whose first two
		// characters are quotes, like `""`, never counts as closing.
		val begin = iterator.start
		val seq: CharSequence = iterator.document.charsSequence

		// disable auto-closing quotes for empty string
		return super.isClosingQuote(iterator, offset) && !isEmptyDoubleQuotes(begin, seq)
	}

	override fun isOpeningQuote(iterator: HighlighterIterator, offset: Int): Boolean {
		val seq: CharSequence = iterator.document.charsSequence
		val begin = iterator.start

		// only an opening quote when the previous symbol is absent or one of the allowed ones
		return super.isOpeningQuote(iterator, offset) && allowedPrevSymbolsForOpeningQuote.contains(seq.getOrNull(begin - 1))
	}

	private fun isEmptyDoubleQuotes(start: Int, charSequence: CharSequence): Boolean {
		// Each position may hold either quote kind, so `'"` also matches.
		return isQuote(charSequence.getOrNull(start)) && isQuote(charSequence.getOrNull((start + 1)))
	}

	private fun isQuote(ch: Char?): Boolean = ch != null && ch == '"' || ch != null && ch == '\''

	companion object {
		/**
		 * null means no preceding character.
		 */
		private val allowedPrevSymbolsForOpeningQuote = setOf<Char?>(null, ' ', '{', '[', '=', ',', ':')
	}
}
