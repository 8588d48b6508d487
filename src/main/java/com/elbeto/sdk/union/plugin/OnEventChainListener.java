/*
 * Single callback that carries a success flag and a message from one step to the next.
 */
package com.elbeto.sdk.union.plugin;

/**
 * One step of a chain of calls, such as channel init before login: tells the next step whether
 * this one succeeded.
 */
public interface OnEventChainListener {
    void onExecute(boolean isSuccess, String msg);
}
