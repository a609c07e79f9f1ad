/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixvoza.view;

public final class Placeholder {
}
