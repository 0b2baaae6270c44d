package com.drarelin.ngage;

/**
 * Host callback told before the sdk puts a dialog on screen.
 */
public interface nGageDialogListener
{
	void willDialogShow(boolean show);
}
