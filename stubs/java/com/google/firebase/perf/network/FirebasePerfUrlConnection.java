/*
 * Stand-in for firebase-perf's FirebasePerfUrlConnection (not served by Maven Central): records
 * nothing and hands on the connection it is given.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
