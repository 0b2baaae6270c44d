package com.drarelin.ngage;

/**
 * Outcome of an ad server call: data is the text of the reply's JSON array, or null.
 */
class MyApiResponse
{
	boolean success;
	String data;
	String errorMessage;
}
