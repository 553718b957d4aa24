/*
 * An abstract BaseActivity subtype that adds no members.
 */
package com.ts365.controller;

public abstract class AboutFunc extends BaseActivity {

	
	
}
