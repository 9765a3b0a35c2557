/*
 * Checked exception with no message or fields; its type alone signals that a split cannot be made.
 */
package com.syrero.polygonmaker.model;

public class SplitNotPossibleException extends Exception {
}
