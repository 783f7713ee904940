/*
 * Declares an empty public interface; implementing it adds no methods.
 */
package co.galtalin.android.ui;

public interface EvaluationMarker {
}
