/*
 * Three choices, with None first so its ordinal is 0.
 */
package service;

public enum Mode {
    None, ISO ,UTF;
}
