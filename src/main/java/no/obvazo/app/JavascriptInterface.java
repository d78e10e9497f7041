/*
 * Declares an empty marker annotation; with no retention policy given, it is not readable through
 * reflection at runtime.
 */
package no.obvazo.app;

public @interface JavascriptInterface {
}
