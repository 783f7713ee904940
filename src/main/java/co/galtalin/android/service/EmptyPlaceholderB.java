/*
 * Declares an empty package-private class with no fields or methods.
 */
package co.galtalin.android.service;

class EmptyPlaceholderB {
}
