/*
 * Declares no methods; it is used only as LogonDialog.newInstance's parameter type.
 */
package com.cyrevia.rioslite.dialog;

public interface LogonCallback
{
}
