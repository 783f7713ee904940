package co.galtalin.iperf;

/**
 * Helper to lock any accesses to iperf state.
 */
class IperfStateLock {}
