/*
 * Declares an empty package-private class with no members or behavior.
 */
package co.galtalin.android.ui;

class Placeholder
{
}
