/*
 * Removes the interstitial from its parent; clearing clickable first makes later
 * nGage.onBackPressed calls return false instead of posting another dismisser.
 */
package com.drarelin.ngage;

final class InterstitialDismisser implements Runnable
{
	final Interstitial interstitial;
	
	InterstitialDismisser(Interstitial interstitial)
	{
		this.interstitial = interstitial;
	}
	
	@Override
	public final void run()
	{
		interstitial.container.setClickable(false);
		interstitial.container.removeAllViews();
		interstitial.parent.removeView(interstitial.container);				
		interstitial.removed = true;
	}
}
