/*
 * Shows long-duration toast messages either centered or at the top of the screen. It keeps the
 * last toast it created and cancels it before showing the next, so messages from one helper
 * replace each other instead of queuing.
 */
package app.settings;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {
    private Context context;
    Toast toast = null;

    public ToastHelper(Context context) {
        this.context = context;
    }
    
    public void showCentered(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public void showAtTop(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

}
