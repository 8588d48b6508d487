package com.elbeto.sdk.union.api;

/**
 * Stand-in for the union host's exit callback type. The host hands one to exit(); the plug-in
 * never calls it.
 */
public interface OnExitListener {
}
