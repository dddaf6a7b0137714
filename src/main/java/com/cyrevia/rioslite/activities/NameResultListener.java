/*
 * Callbacks for name entry: cancelled, name changed, or name entered.
 */
package com.cyrevia.rioslite.activities;

public interface NameResultListener {

    void onCancelled();

    void onNameChanged(String name);

    void onNameEntered(String name);
}
