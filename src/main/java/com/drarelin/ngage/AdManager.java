/*
 * Holds the nGage instance it was built with, nothing more.
 */
package com.drarelin.ngage;

class AdManager
{
	final nGage sdk;
	
	AdManager(nGage sdk)
	{
		this.sdk = sdk;
	}
}
