package it.melnozo.blockcalls;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class BlockCalls extends CordovaPlugin {

    // Callback used to report permission errors
    private CallbackContext callbackContext;
    // PHONE_STATE receiver of this plugin, registered at the first execute call
    private IncomingCallReceiver blockCallsReceiver;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Kept so that onRequestPermissionResult can report a denial through the same callback
        // that sent "enable".
        this.callbackContext = callbackContext;

        if (blockCallsReceiver == null) {
            blockCallsReceiver = new IncomingCallReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            // The PHONE_STATE receiver is registered on the application context once, at the first
            // execute call, whatever the action.
            this.cordova.getActivity().getApplicationContext().registerReceiver(blockCallsReceiver, filter);
        }

        // Blocking is enabled only when all four permissions are held. Otherwise it waits for
        // onRequestPermissionResult.
        if (action.equalsIgnoreCase("enable")) {
            // Check if we have all permissions to run the plugin and enable the feature
            if( !cordova.hasPermission( REQUIRED_PERMISSIONS[0] ) || !cordova.hasPermission( REQUIRED_PERMISSIONS[1] ) || !cordova.hasPermission( REQUIRED_PERMISSIONS[2] ) || !cordova.hasPermission( REQUIRED_PERMISSIONS[3] ) ){
                getCallPermission( CALL_REQ_CODE );
            }else {
                IncomingCallReceiver.setIsEnabled(true);
            }
        }
        if (action.equalsIgnoreCase("disable")) {
            IncomingCallReceiver.setIsEnabled(false);
        }

        // Every action, unknown ones included, answers with the enabled flag as "true" or "false".
        // Only getStatus answers with the receiver's status string instead.
        String retVal = "" + IncomingCallReceiver.isEnabled();
        if (action.equalsIgnoreCase("getStatus")) {
            retVal = IncomingCallReceiver.getStatus();
        }
        PluginResult res = new PluginResult(PluginResult.Status.OK, retVal);
        // Keeping the callback open lets the later permission error reach the caller.
        res.setKeepCallback(true);
        callbackContext.sendPluginResult(res);
        return true;
    }

    // Permissions Handling

    // Request code for permission for the app
    public static final int CALL_REQ_CODE = 0;
    // Defines the required permissions for the app
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE
            , Manifest.permission.ANSWER_PHONE_CALLS
            , Manifest.permission.READ_CALL_LOG
            , Manifest.permission.CALL_PHONE
    };
    /**
     * Error payload sent when any requested permission is denied.
     */
    public static final int PERMISSION_DENIED_ERROR = 20;

    protected void getCallPermission(int requestCode)
    {
        cordova.requestPermissions(this, requestCode, REQUIRED_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,int[] grantResults) throws JSONException {
        PluginResult result;
        // A single denial fails the whole request, and so does an empty grantResults array
        // (the request was cancelled).
        if(grantResults.length == 0)
        {
            this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, PERMISSION_DENIED_ERROR));
            return;
        }
        for(int r:grantResults)
        {
            if(r == PackageManager.PERMISSION_DENIED)
            {
                result = new PluginResult(PluginResult.Status.ERROR, PERMISSION_DENIED_ERROR);
                this.callbackContext.sendPluginResult(result);
                return;
            }
        }

        //If we've gotten here then all permissions were granted
        switch(requestCode)
        {
            case CALL_REQ_CODE:{
                IncomingCallReceiver.setIsEnabled(true);
            }
        }
    }

}
