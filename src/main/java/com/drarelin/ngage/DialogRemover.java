/*
 * Tears down a reward banner by detaching its container from the parent layout, recycling the
 * logo, close button and any icon, then setting removed.
 */
package com.drarelin.ngage;

final class DialogRemover implements Runnable
{
	final RewardDialog dialog;
	
	DialogRemover(RewardDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void run()
	{
		dialog.container.setClickable(false);
		dialog.container.removeAllViews();
		dialog.parent.removeView(dialog.container);
		
		// recycle the images
		if (dialog.view != null)
		{
			RewardView dialogView = dialog.view;
			
			try
			{
				dialogView.dialog.logo.recycle();
				dialogView.closeButton.recycle();
				
				if (dialogView.icon != null)
				{
					dialogView.icon.recycle();
				}
				
			}
			catch(Exception ex)
			{
				// A recycle failure is only printed, so the dialog is still marked removed.
				ex.printStackTrace();
			}
		}
		
		dialog.removed = true;

		nGage.log("removeView");
	}
}
