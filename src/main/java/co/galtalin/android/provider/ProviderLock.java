package co.galtalin.android.provider;

/**
 * Type of ProviderDeterminer's lock object; declares nothing.
 */
class ProviderLock {
}
