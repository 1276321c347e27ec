/*
 * Bridges Google Sign-In to Unity. init builds a sign-in client that asks for an ID token and
 * email. onStart restores any previously signed-in account, and login checks Play Services on the
 * UI thread before it launches the sign-in activity. The host activity must pass results to
 * onActivityResult, which stores the account in the shared static _account and reports the outcome
 * to the PlatformUtils object as JSON through callOnLoginHandler. hasLogined and getUserIDAndToken
 * read that same field, and logout clears it and sends a separate sign-out message. init must run
 * before login, logout or onStart, which all use the stored activity.
 */
package com.game.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GPlusHelper {
	
	public static Activity _activity;
	
	/**
	 * Null until onStart finds a cached account or a sign-in succeeds; logout sets it back to
	 * null.
	 */
	public static GoogleSignInAccount _account;
	public static GoogleSignInClient _GoogleSignInClient;
	
	/**
	 * Request code that ties the sign-in activity's result back to onActivityResult; only results
	 * with this code are handled.
	 */
	public static final int RC_SIGN_IN = 10003;
	
    public static void init(Activity activity){ 		
    	_activity = activity;
    	
    	GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()     		
                .build();
    	
    	
    	_GoogleSignInClient = GoogleSignIn.getClient(_activity,gso);
    	
    }
    
    public static void onStart() {
    	_account = GoogleSignIn.getLastSignedInAccount(_activity);	
    }
    
    public static boolean hasLogined() {
    	return _account != null;
    }
    
    /**
     * Returns null when no account is held; otherwise returns a JSON string such as
     * {"idToken":"…","gPlusId":"…"}, built from the same fields as the success message.
     */
    public static String getUserIDAndToken() {
    	if (!hasLogined()) return null;
    	
    	JSONObject json = new JSONObject();

    	try {
    		json.put("idToken", _account.getIdToken());
    		json.put("gPlusId", _account.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return json.toString();
    	
    }
    
    public static void login() {
        	
		// The availability check, the error dialog and the activity launch all happen on the UI
		// thread, whatever thread calls login.
		_activity.runOnUiThread(new Runnable() {    		
			@Override
			public void run() {
				 GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
				 int state = apiAvailability.isGooglePlayServicesAvailable(_activity);
				 if (state != ConnectionResult.SUCCESS) {
					// When Play Services is unavailable, dismissing the resolution dialog (or, with
					// no dialog, the check itself) reports failure to Unity.
					Dialog dia = apiAvailability.getErrorDialog(_activity, state, 1);
					if (dia != null) {
						Log.w("GPlusHelper", "@@@@@@@ show Error Dialog");
						dia.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								callOnLoginHandler(false);
							}
						});
						dia.show();
					} else {
						callOnLoginHandler(false);
					}
				} else {
					// The outcome arrives later through onActivityResult with RC_SIGN_IN; login
					// itself sends nothing to Unity on this path.
					Intent signInIntent = _GoogleSignInClient.getSignInIntent();
					safedk_Activity_startActivityForResult(_activity, signInIntent, RC_SIGN_IN);
				}				
				
			}
		});
    }

    /**
     * Logs the call, then starts the activity for a result unless the intent is null, in which
     * case nothing starts and no result will arrive.
     */
    private static void safedk_Activity_startActivityForResult(Activity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void logout() {
    	// The listener is bound to _activity, and it clears the account and notifies Unity only
    	// once sign-out completes, whether the task succeeded or not.
    	_GoogleSignInClient.signOut()
        .addOnCompleteListener(_activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            	_account =null;
            	UnityPlayer.UnitySendMessage("PlatformUtils", "OnGPlusSignOut", "");
                
            	
            }
        });
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {	
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            Log.w("GPlusHelper", "onActivityResult");
            try {
            	
            	// getResult throws ApiException when sign-in failed or was cancelled, which sends
            	// the failure message instead of storing an account.
            	_account = task.getResult(ApiException.class);
            	Log.w("GPlusHelper", "login success "+ 
            			_account.getIdToken().length() +" , "+
            			_account.getId()
            			); 

            	
                // Runs after _account is set, so the success JSON can read its token and id.
                callOnLoginHandler(true);

            }catch (ApiException e){
            	Log.w("GPlusHelper", "signInResult:failed code=" + e.getStatusCode());
                callOnLoginHandler(false);

            }            
        }
        else {
        	// Results with any other request code are only logged, not handled here.
        	Log.w("GPlusHelper", "code;"+requestCode);
        }

    }
    
    // Sends the sign-in result to Unity
    public static void callOnLoginHandler(boolean isSuccess) {
    	// A success message looks like {"isSuccess":true,"idToken":…,"gPlusId":…}. A failure
    	// carries only {"isSuccess":false}, so _account is never read on the failure path.
    	JSONObject json = new JSONObject();
    	
    	try {
    		json.put("isSuccess", isSuccess);	
        	if (isSuccess) {
        		json.put("idToken", _account.getIdToken());
        		json.put("gPlusId", _account.getId());
        	}
    	} catch (JSONException e) {
			e.printStackTrace();
		}    	
    	UnityPlayer.UnitySendMessage("PlatformUtils", "OnGPlusSignIn", json.toString());
    }
}
