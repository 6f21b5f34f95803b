package com.galdalor.permissions;

import android.app.Activity;

/**
 * Callback that hands an activity, its permission names and a type string to the implementer.
 */
public interface PermissionCommunicationInterface {
    public void setCommunication(Activity activity, String[] permissions, String type);
}
