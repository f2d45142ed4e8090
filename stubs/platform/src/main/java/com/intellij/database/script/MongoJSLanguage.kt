// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script

import com.intellij.lang.Language

/** The JavaScript of the MongoDB shell. */
object MongoJSLanguage : Language("MongoJS")
