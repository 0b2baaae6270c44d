package com.evsara.snsutils;

/** Button index clicked in an alert dialog (SNSConfigManager.showAlertDialog). */
public interface SNSDialogListener {
	void onButtonClick(int idx);
}
