/*
 * Callbacks a host implements to learn how the edit dialogs ended. Object edits, one-line text
 * edits and two-line text edits each have a saved and a cancelled form, and the yes or no answer
 * is inherited.
 */
package com.cyrevia.rioslite.dialog;

public interface EditResultListener extends ConfirmListener {

	void onEntrySaved(String destination, String messageText, String type);
	void onObjectEdited(int action, int objectId, String nameIn, String descIn, String latIn, String lngIn, String radiusIn);
	void onObjectEditCancelled(int action, int objectId);

	void onSingleTextSaved(int action, int objectId, String text);
	void onSingleTextCancelled(int action, int objectId);

	void onDualTextSaved(int action, int objectId, String text1, String text2);
	void onDualTextCancelled(int action, int objectId);

}
