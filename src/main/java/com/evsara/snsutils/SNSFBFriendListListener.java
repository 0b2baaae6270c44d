package com.evsara.snsutils;

/** Friend ids selected in the friend picker. */
public interface SNSFBFriendListListener {
	void onSendButtonClicked(String[] selectedItems, Object userData);
}
