/*
 * Stand-in for the outside grid password view library (com.jungly.gridpasswordview), which no
 * registry serves; written from this project's callers. The kind of characters the grid takes.
 */
package com.jungly.gridpasswordview;

public enum PasswordType {
    NUMBER, TEXT, TEXTVISIBLE, TEXTWEB
}
