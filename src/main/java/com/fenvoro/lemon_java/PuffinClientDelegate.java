/*
 * An empty interface that declares no methods, so implementers take on no obligations.
 */
package com.fenvoro.lemon_java;

public interface PuffinClientDelegate {
}
