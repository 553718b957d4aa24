package com.ts365.data;

/**
 * A class's search keywords: the same shape as the search screen's keywords.
 */
public class TSearchKeyData extends TSearchData {

}
