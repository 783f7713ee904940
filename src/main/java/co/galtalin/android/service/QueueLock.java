package co.galtalin.android.service;

/**
 * Type of EvaluationPersistService's queue lock object; declares nothing.
 */
class QueueLock {
}
