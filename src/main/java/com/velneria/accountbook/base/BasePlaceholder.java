/*
 * Empty class with no fields, methods or declared supertype.
 */
package com.velneria.accountbook.base;

public class BasePlaceholder {
}
