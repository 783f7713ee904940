package app.wifi.eval;

/**
 * Helper to lock any accesses to evaluator state.
 */
class EvaluatorLock {}
