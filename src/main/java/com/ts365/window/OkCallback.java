/*
 * Single-method callback; okResponse takes no arguments and returns nothing.
 */
package com.ts365.window;

public interface OkCallback {
	void okResponse();
}
