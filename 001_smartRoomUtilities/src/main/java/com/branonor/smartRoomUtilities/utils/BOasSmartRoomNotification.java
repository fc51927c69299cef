/*
 * Holds string constants for a Niagara notification type: three key names, six notification type
 * identifiers and five user-facing message texts. The class adds no behavior beyond the
 * notification it extends, and it registers its Type with Sys.
 */
package com.branonor.smartRoomUtilities.utils;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNotification;

@NiagaraType
public class BOasSmartRoomNotification extends BNotification {
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BOasSmartRoomNotification.class);
    /**
     * These are key names; strSlotPathOrd's text is "slotPathOrd", so matching has to use the
     * constant's text, not the field name.
     */
    public static final String strNotifyType = "strNotifyType";
    public static final String strNotifyContent = "strNotifyContent";
    public static final String strSlotPathOrd = "slotPathOrd";


    /**
     * These identifiers name a notification kind; restartBaseNotif's text is "restartBase",
     * without the Notif suffix, so compare against the constant and never against a typed-in field
     * name.
     */
    public static final String cancelWaitForUpdateTemplateNotif = "cancelWaitForUpdateTemplateNotif";
    public static final String waitForDeleteNotif = "waitForDeleteNotif";
    public static final String refreshNotif = "refreshNotif";
    public static final String restartBaseNotif = "restartBase";
    public static final String deleteFailureNotif = "deleteFailureNotif";
    public static final String networkChangesNotif = "networkChangesNotif";

    /**
     * The messages span several lines through embedded newlines; the four texts after this one end
     * with a blank line ("\n\n"), and this one ends without any newline.
     */
    public static final String waitForUpdateTemplate =
            "The update process is in progress. \n" +
                    "Please wait until process is finished and SyBusDevices " +
                    "correctly configured.";
    public static final String restartBaseStation =
            "Please restart your Device. \n" +
                    "After Adding/Deleting HeatArea, it is recommended to reboot " +
                    "the Base station. \n\n";
    /**
     * Unlike the two texts above, this text and the ones after it are not final, so any code can
     * reassign them at run time and every later reader sees the new text.
     */
    public static String waitForDelete = "The removing process is in progress. \n" +
            "Please wait until process is finished and Base station " +
            "correctly configured. \n\n";
    public static String deleteFailure ="It is not possible to delete the Heat area from Base device!\n\n";

    public static String networkChangesSubmit = "Caution, the network settings was be changed!!! \n\n" +
            " The device should be restarted and will temporarily not be available. \n\n" +
            "Please write down the new settings to access the device via its new IP address/settings.\n\n";




}
