/*
 * Declares an empty class with no fields or methods.
 */
package app.conference2;

public class FileUiPlaceholder {}
