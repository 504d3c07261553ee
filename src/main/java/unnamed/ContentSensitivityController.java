/*
 * Reads and sets the content sensitivity of a view found by id in the host activity, on SDK 35 and
 * up. Both calls throw IllegalArgumentException when no view has that id.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.util.ArrayList;

public final class ContentSensitivityController {
    
    /**
     * Stored as Object but cast to Activity on each lookup, so it must hold an Activity.
     */
    public Object host;
    public Object listeners;
    public int viewId;
    
    public ContentSensitivityController(android.app.Activity host, ArrayList listeners, int viewId)
    {
        this.host = host; 
        this.listeners = listeners;
        this.viewId = viewId;
    }
    
    /**
     * Below SDK 35 the view is not looked up and CONTENT_SENSITIVITY_NOT_SENSITIVE is returned.
     */
    public int getContentSensitivity() {
        int id = this.viewId;
        int sensitivity = View.CONTENT_SENSITIVITY_NOT_SENSITIVE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            
            View view = ((android.app.Activity) this.host).findViewById(id);
            if(view == null) {
                StringBuilder message = new StringBuilder();
                message.append("FlutterView with ID ");
                message.append(id);
                message.append("not found");
                throw new IllegalArgumentException(message.toString());
            }

            sensitivity = view.getContentSensitivity();
        }

        return sensitivity;
    }

    public void setContentSensitivity(int sensitivity) {
        int id = this.viewId;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            
            View view = ((android.app.Activity) this.host).findViewById(id);
            if(view == null) {
                StringBuilder message = new StringBuilder();
                message.append("FlutterView with ID ");
                message.append(id);
                message.append("not found");
                throw new IllegalArgumentException(message.toString());
            }

            // Setting an unchanged value returns early and avoids a needless invalidate; otherwise
            // invalidate redraws the view with the new setting.
            if(view.getContentSensitivity() == sensitivity) {
                return;
            }

            view.setContentSensitivity(sensitivity);
            view.invalidate();
        } else {
            // Below SDK 35 a set request throws, so callers must check support first.
            Errors.checkFailed("isSupported() should be called before attempting to set content sensitivity as it is not supported on this device.");
        }

    }

    /**
     * Leaves host null and viewId 0, so host must be set before either call on SDK 35 and up.
     */
    public ContentSensitivityController() {}

}
