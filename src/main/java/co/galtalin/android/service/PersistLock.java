package co.galtalin.android.service;

/**
 * Type of EvaluationPersistService's persist lock object; declares nothing.
 */
class PersistLock {
}
