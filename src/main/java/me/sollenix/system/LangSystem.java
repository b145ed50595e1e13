/*
 * Common message contract so enum and external messages share lookup.
 */
package me.sollenix.system;

public interface LangSystem {
    String getLiterallyDefaultMessage();
    String getMessage();
    String name();
}
