/*
 * Callback that reports a yes or no answer together with the action and data id it belongs to.
 */
package com.cyrevia.rioslite.dialog;

public interface ConfirmListener {

    void onAnswered(int action, boolean yes, int dataId);
}
