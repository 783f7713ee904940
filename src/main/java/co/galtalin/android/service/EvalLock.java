package co.galtalin.android.service;

/**
 * Dedicated type of the evaluation lock object, so that locking on evalLock can be told apart in a stack trace.
 */
class EvalLock {
}
