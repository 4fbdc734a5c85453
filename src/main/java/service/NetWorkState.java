/*
 * Connection state, with UNKNOWN first so its ordinal is 0.
 */
package service;

public enum NetWorkState {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
