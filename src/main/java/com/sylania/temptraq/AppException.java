/*
 * Checked exception subclass that adds no fields, messages or behavior of its own.
 */
package com.sylania.temptraq;

public class AppException extends Exception {
}
