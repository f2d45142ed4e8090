/*
 * Declares a read-only label string that implementing types must provide.
 */
package com.jetbrains.codeWithMe.serialization

interface Labeled {  
  
  val label : String  
  
}
