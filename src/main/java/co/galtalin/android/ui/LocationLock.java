package co.galtalin.android.ui;

/**
 * Monitor that guards HomeFragment's location, permission and search flags.
 */
class LocationLock {}
