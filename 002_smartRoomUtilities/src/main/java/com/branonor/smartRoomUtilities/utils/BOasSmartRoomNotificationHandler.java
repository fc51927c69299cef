/*
 * Handles smart-room notifications in Workbench: handle reads the notification's type string and,
 * by prefix, refreshes the shell, closes the open dialog, or shows an option dialog with the
 * notification's content text. The sender's slot path and the shell are stored in fields, and one
 * static dialog is shared by every instance of the handler. A network-changes dialog answered Yes
 * or No resolves that slot path against the shell's active ord target and submits or cancels the
 * changes on a BOasSmartRoomNetworkSettings component.
 */
package com.branonor.smartRoomUtilities.utils;

import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings;
import com.tridium.ui.BOptionDialog;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.util.BNotification;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.util.BNotificationHandler;

/**
 * Registers the handler as agent on the OasSmartRoomNotification type, so notifications of that
 * type are routed here.
 */
@NiagaraType(
		agent = @AgentOn(types = {"oasSmartRoomUtilities:OasSmartRoomNotification"})
		)
public class BOasSmartRoomNotificationHandler extends BNotificationHandler  
{	
	
	public /*abstract*/ Type getType() { return TYPE; }

	public static final Type TYPE = Sys.loadType(BOasSmartRoomNotificationHandler.class);
	
	// Types are matched with startsWith, so a type string carrying a suffix after a known prefix
	// still selects that branch; any exception in a branch is printed and not rethrown.
	public void handle(BWbShell shell, BNotification notify, Context cx) 
	{
		// Stored before the type check because doCancel and doSubmitChanges read the field rather
		// than a parameter.
		setShell(shell);
		if (notify instanceof BOasSmartRoomNotification) 
		{
			try 
			{
				//
				// get the slot path ord of the component that sent the notification
				//
				slotPathOrd = (BString)notify.get("slotPathOrd");

				// The slot path stored just above is overwritten by every notification, so a later
				// Yes/No answer acts on whichever sender came last.
				BString strNotifyType = (BString)notify.get("strNotifyType");
			    if (strNotifyType.getString().startsWith("refreshNotif"))
			    {
			    	handleRefreshNotification(shell, notify, cx);
				}
			    else if (strNotifyType.getString().startsWith("cancelWaitForUpdateTemplateNotif"))// close OptionDialog
			    {
			    	// Closes whatever dialog is currently open, whichever notification opened it.
			    	doOK();
			    }
			    else if (strNotifyType.getString().startsWith("restartBase"))
			    {
			    	// Closes any open dialog first so the restart advice replaces it.
			    	doOK();
			    	handleRestartBaseNotification(shell, notify, cx);
			    }
			    else if (strNotifyType.getString().startsWith("waitForDeleteNotif"))
			    {
			    	handleWaitForDeleteNotification(shell, notify, cx);
				}
			    else if (strNotifyType.getString().startsWith("deleteFailureNotif"))
			    {
			    	doOK();
			    	handleDeleteFailureNotification(shell, notify, cx);
				}
			    else if (strNotifyType.getString().startsWith("networkChangesNotif"))
			    {
			    	handleNetworkChangesNotification(shell, notify, cx);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void setShell(BWbShell shell) { this.shell = shell; }
	
	// The instanceof test passes for any non-null shell, so it only guards against null.
	private void handleRefreshNotification(BWbShell shell, BNotification notify, Context cx)
	{
		if ( shell instanceof BWbShell )
		{
			shell.getRefreshCommand().invoke();
		}
	}

	// A no-op when no dialog has been opened yet; the reference is not cleared, so a later call
	// closes the same dialog again.
	private void doOK() { if ( dialog != null ) dialog.close(); }

	// Shared by the delete and restart notifications: the description label sits above the content
	// pane with a 10-unit gap, and a newline is appended to the content text.
	private void handleNotification(BWbShell shell, BNotification notify, Context cx, String description)
	{
		try
		{
			BTextEditorPane statusPane = new BTextEditorPane("", 10, 80, false);
			String content = ((BString)notify.get("strNotifyContent")).getString();
    		content += '\n';
			statusPane.setText(content);

			BLabel descr = new BLabel(description);
			descr.setHalign(BHalign.left);
			BEdgePane displayPane = new BEdgePane();
			displayPane.setTop(new BBorderPane(descr, 0, 0, 10, 0));
			displayPane.setCenter(statusPane);
			BEdgePane edge = new BEdgePane();
			edge.setCenter(displayPane);
			edge.setBottom(new BBorderPane());
			// 1 = OK button only
			dialog = new BOptionDialog(shell, null, new BBorderPane(edge), 1, null, null);
			dialog.setBoundsCenteredOnOwner();
			dialog.setResizable(false);
			dialog.open();

			// 2 = cancel, 0 = no button chosen
    		if (dialog.getResult() == 2 ||
    			(dialog.getResult() == 0 && dialog.isShowing()))
    		{
				// Closes the dialog if it was cancelled, or if no button was chosen while it still
				// shows.
				doOK();
    		}
    	}
		catch (Exception e) {}
	}

	// Uses the same dialog title as the wait-for-delete notification; only the content text
	// differs.
	private void handleDeleteFailureNotification(BWbShell shell, BNotification notify, Context cx)
	{
		handleNotification(shell, notify, cx, "Delete HeatArea Process");
	}

	private void handleWaitForDeleteNotification(BWbShell shell, BNotification notify, Context cx)
	{
		handleNotification(shell, notify, cx, "Delete HeatArea Process");
	}

	private void handleRestartBaseNotification(BWbShell shell, BNotification notify, Context cx)
	{
		handleNotification(shell, notify, cx, "Advice to restart device");
	}

	// Builds the same layout as handleNotification with a fixed title; any result other than Yes
	// or No, such as a close through doOK, changes nothing.
	private void handleNetworkChangesNotification(BWbShell shell, BNotification notify, Context cx)
	{
    	try {
			BTextEditorPane statusPane = new BTextEditorPane("", 10, 80, false);
			String content = ((BString)notify.get("strNotifyContent")).getString();
    		content += '\n';
			statusPane.setText(content);

			BLabel descr = new BLabel("Network Settings");
			descr.setHalign(BHalign.left);
			BEdgePane displayPane = new BEdgePane();
			displayPane.setTop(new BBorderPane(descr, 0, 0, 10, 0));
			displayPane.setCenter(statusPane);
			BEdgePane edge = new BEdgePane();
			edge.setCenter(displayPane);
			edge.setBottom(new BBorderPane());
			// 12 = Yes and No buttons
			dialog = new BOptionDialog(shell, null, new BBorderPane(edge), 12, null, null);
			dialog.setBoundsCenteredOnOwner();
			dialog.setResizable(false);
			dialog.open();

			// 4 = yes, 8 = no
    		if (dialog.getResult() == 4)
    		{
    			Log.info("BSmartRoomNotificationHandler: doSubmitChanges: ");
    			doSubmitChanges();
    		}
    		else
    		if (dialog.getResult() == 8)
    		{
    			doCancel();
    		}
    	}
		catch (Exception e) {}
	}

	/**
	 * Cancel network parameter changes.
	 */
	private void doCancel() 
	{
		// The dialog is closed after the try block, so it closes even when the ord fails to
		// resolve.
		if (dialog != null) 
		{
			try {
				// For example, a stored slot path "slot:/Drivers/Room" becomes
				// "station:|slot:/Drivers/Room", resolved relative to the object of the shell's
				// active ord target.
				BOrd ord = BOrd.make("station:|" + slotPathOrd.getString());
				BObject base = shell.getActiveOrdTarget().get();
				OrdTarget target = ord.resolve(base);
				if (Log.isLoggable(Level.FINE)) Log.fine("BSmartRoomNotificationHandler: doCancel: cancel: " + target.toString());
				
				// Any other component at that path is left untouched; only the dialog is closed.
				if (target.getComponent() instanceof BOasSmartRoomNetworkSettings)
				{
					BOasSmartRoomNetworkSettings networkSettings = (BOasSmartRoomNetworkSettings)target.getComponent();
					networkSettings.cancel();
				}
	        } 
			catch (Exception e) 
			{
	            e.printStackTrace();
	        }
			dialog.close();
		}
	}

	/**
	 * Submit network parameter changes.
	 */
	private void doSubmitChanges() 
	{
		if (dialog != null) 
		{
			try {
				// Resolved the same way as in doCancel, from the slot path of the last
				// notification received.
				BOrd ord = BOrd.make("station:|" + slotPathOrd.getString());
				BObject base = shell.getActiveOrdTarget().get();
				OrdTarget target = ord.resolve(base);
				if (Log.isLoggable(Level.FINE)) Log.info("BSmartRoomNotificationHandler: doSubmitChanges: doSubmitChanges: " + target.toString());
				
				if (target.getComponent() instanceof BOasSmartRoomNetworkSettings)
				{
					BOasSmartRoomNetworkSettings networkSettings = (BOasSmartRoomNetworkSettings)target.getComponent();
					// Applies the pending network changes on the component found at the stored
					// slot path.
					networkSettings.submitChanges();
				}
	        } 
			catch (Exception e) 
			{
	            e.printStackTrace();
	        }
			dialog.close();
		}
	}

	private BWbShell shell = null;
	// Set from the notification's slotPathOrd slot in handle.
	BString slotPathOrd = null;

	//can be only one dialog!
	private static BOptionDialog dialog = null;

	// Shared logger for the handler's info and fine messages.
	public static final Logger Log = Logger.getLogger("oasSmartRoomUtilities.ui");
}
