/*
 * Connects a native layer to the Facebook Android SDK session API through static state that every
 * entry point shares. Each public action (friend lists, user data, posts, app requests) builds a
 * Session.StatusCallback and hands it to doOpenSession. doOpenSession reuses, restores or opens
 * the active session. Each callback first passes through onSessionStateChange, which asks for
 * missing permissions, stores the token and returns FB_CONNECTED, FB_WAIT or FB_ERROR. Only on
 * FB_CONNECTED is the work posted to the UI thread, where Graph requests or dialogs run and
 * results go back through the native methods. registerClass must run before any other method,
 * because it sets sMainActivity and uiHelper.
 */
package com.elravo.flowerhouseandroid.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Facebook {

	/**
	 * Set by registerClass. It supplies the context, the activity-private preferences and the UI
	 * thread for every operation here.
	 */
	static Activity sMainActivity = null;
	private static UiLifecycleHelper uiHelper = null;
	
	/**
	 * Id of the last user returned by getUserData. When a different id arrives, invite_once is
	 * reset so that user's invitable friends are fetched.
	 */
	private static String current_user_id;
	
    /**
     * Default callback, used by openSession and onRestoreInstanceState. It only updates the shared
     * state and issues no follow-up request.
     */
    private static final Session.StatusCallback sStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	onSessionStateChange(session, state, exception);
        }
    };
    /**
     * Guards against overlapping opens of an existing session. doOpenSession sets it, and
     * onSessionStateChange clears it once the session ends up opened or closed. doOpenSession also
     * clears it directly when no callback will arrive.
     */
    private static boolean is_opening = false;

    /**
     * Receives native share dialog results through uiHelper in onActivityResult; it only logs
     * them.
     */
    private static final FacebookDialog.Callback sFBDialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.i("Facebook", "Success!");
        }

        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.e("Facebook", error.toString());
        }
    };

    /**
     * Makes nativeSessionOpened fire only once per process. Once it is set, closed sessions are no
     * longer reported to native code either.
     */
    private static boolean native_opened = false;

    /**
     * Each permission is requested at most once per open attempt. Both flags are reset when the
     * session closes, so the next attempt can ask again.
     */
    private static boolean read_permission_asked = false;
    private static boolean publish_permission_asked = false;
    /**
     * True only when the session is opened through openSession(Bundle). With that flag set,
     * missing permissions close the session instead of prompting the user.
     */
    private static boolean initial_session = true;

    /**
     * Read permissions required for a usable session; onSessionStateChange checks them with
     * containsAll.
     */
    private static List<String> permissions = Arrays.asList("user_friends");

    /**
     * Set after the first non-empty invitable-friends list is delivered, so that list goes to
     * native code once per user.
     */
    private static boolean invite_once = false;
    
    
    private static final WebDialog.OnCompleteListener sFeedDialogCompleteCallback = new WebDialog.OnCompleteListener() {
        @Override
        public void onComplete(Bundle values, FacebookException error) {
        	if (error != null) {
        		Log.e("Facebook", error.toString());
            }
        }
    };
    
    /**
     * FB_CONNECTED, FB_WAIT and FB_ERROR are results of onSessionStateChange, while the
     * FB_REQUEST_* values go to nativeRequestCallback. The two sets overlap numerically because
     * they travel on separate channels.
     */
    private static final int FB_CONNECTED = 1; 
    private static final int FB_REQUEST_SENT = 1; 
    private static final int FB_WAIT = 0; 
    private static final int FB_ERROR = -1;
    private static final int FB_REQUEST_ERROR = -1;
    private static final int FB_REQUEST_CANCELED = 0;
    /**
     * SendRequestRun treats a service error with this code the same as a user cancel.
     */
    private static final int CANCEL_BUTTON_ERROR_CODE = 4201;
    
    
    /**
     * With no active session, it restores one from the bundle or creates a new one, reopens it
     * from a saved token if there is one, and makes it active. With an existing session, it
     * forwards an opened session to the callback, reopens a closed one, or opens a pending one for
     * read. initial limits opening to cached tokens, with no login UI.
     */
    protected static void doOpenSession(Bundle savedInstanceState, boolean initial, Session.StatusCallback callback) {
    	initial_session = initial;
    	
    	Context ctx = sMainActivity.getApplicationContext();
		Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(ctx, null, callback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(ctx);
                
                // Reads the value written by saveToken. After a close that value is "", so no
                // reopen from preferences happens.
                String prevToken = sMainActivity.getPreferences(Context.MODE_PRIVATE).getString("fb_access_token", null);
            	if ( !(prevToken == null || prevToken.isEmpty()) ) {
                    // Lists both user_friends and publish_actions as granted, so
                    // onSessionStateChange finds no permission to request for this token.
                    session.open(AccessToken.createFromExistingAccessToken(
                    		prevToken, 
                    		null, 
                    		null, 
                    		null, 
                    		Arrays.asList("user_friends", "publish_actions")), 
                    		callback);
            	}
            }            	
            Session.setActiveSession(session);
            
            SessionState state = session.getState();
            // A cached token was loaded but the session is not yet open, so it is opened here with
            // the same callback.
            if (state.equals(SessionState.CREATED_TOKEN_LOADED)) {
                openForRead(session, callback);
            }
        }
        else {
        	// A second call made while an open is in progress is dropped, and its callback never
        	// runs.
        	if (is_opening)
        		return;
        	is_opening = true;
        	
        	
            if (session.isOpened() || session.isClosed()) {
            	if (!session.isOpened()) {
            		// Without login UI or a cached token no session opens and no callback arrives to
            		// clear the guard, so it is cleared here.
            		if (Session.openActiveSession(sMainActivity, !initial, callback) == null)
            			is_opening = false;
            	}
            	else
        			callback.call(session, session.getState(), null);
            }
            else {
            	// At startup, only a cached token may start an open. Otherwise no callback will
            	// come, so the guard is cleared here.
            	if (initial && !session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            		is_opening = false; //skip this
            	}
            	else
            	{
            		openForRead(session, callback);
            	}
            }
        }    	
    }
    
    /**
     * Once connected, it fetches the user's friends and sends them as (id, name, "") triples with
     * isInvitable false. Unless invite_once is set, it then fetches /me/invitable_friends and
     * sends (id, name, picture URL or null) triples with isInvitable true.
     */
    public static void getFriendUIDList() {
    	final Session.StatusCallback callback = new Session.StatusCallback() {
            @Override
            public void call(final Session session, SessionState state, Exception exception) {
            	if (onSessionStateChange(session, state, exception) == FB_CONNECTED) {
            		sMainActivity.runOnUiThread(new Runnable() {
                    	@Override
                        public void run() {
                    		
                    		/* make the API call */
                            Request request = Request.newMyFriendsRequest(
                                    session,
                                    new Request.GraphUserListCallback() {
                     	 		@Override
                     	        public void onCompleted(List<GraphUser> friends, Response response) {
                     	        	if (friends != null) {
                     	        		int index = 0;
                     	        		// Three slots per friend. For example, two friends give
                     	        		// [id1, name1, "", id2, name2, ""].
                     	        		String[] friendsData = new String[friends.size() * 3];
                     	        		for (GraphUser user : friends) {
                     					    friendsData[index++] = user.getId();
                     					    friendsData[index++] = user.getName();
                     					    friendsData[index++] = "";
                     				    }
                     					nativeFriendsDataLoaded(friendsData, false);
                     	        	}
                     	        	
                                	// The invitable request is queued from inside the friends
                                	// callback, so it starts after the friends list is handled. It
                                	// runs even when the friends list is null.
                                	if (!invite_once) {
                                		sMainActivity.runOnUiThread(new Runnable() {
            	                    	@Override
            	                        public void run() {
	                                		Request invitesRequest = new Request(
	                                				session, 
	                                				"/me/invitable_friends", 	
	                                				null, 
	                                				null, 
	                                				new Request.Callback() {
		                                				@Override
		                                				public void onCompleted(Response response) {
		                                					GraphObject graphObject = null;
		                                					FacebookRequestError error = response.getError();
		                                					if (error != null)
		                                					{
		                                						if (response != null) {
		                                							Log.e("Facebook", error.toString());
		                                						}
		                                					}                                		
		                                					else {
		                                						graphObject = response.getGraphObject();
		                                					}
		                                			        if (graphObject != null) {
		                                			        	JSONArray friends = (JSONArray) graphObject.getProperty("data");
		                                			        	int array_len = friends.length();
		                                			        	// invite_once is checked again here because another
		                                			        	// call's invitable request may have finished since
		                                			        	// the outer check.
		                                			        	if (array_len > 0 && !invite_once) {
		                                			        		invite_once = true;
		                                			        		int index = 0;
		                                			        		// The picture slot stays null unless is_silhouette
		                                			        		// is explicitly false. optBoolean defaults to true,
		                                			        		// so a missing flag also leaves it null.
		                                			        		String[] friendsData = new String[array_len * 3];
		                                			        		for (int i = 0; i < array_len; i++) {
		                                			        			JSONObject o = friends.optJSONObject(i);
		                                			        			if (o != null) {
		                                			        				friendsData[index++] = o.optString("id");
		                                			        				friendsData[index++] = o.optString("name");
		                                			        				JSONObject picture = o.optJSONObject("picture");
		                                			        				if (picture != null) {
		                                			        					JSONObject picture_data = picture.optJSONObject("data");
		                                			        					if (picture_data != null) {
		                                			        						if (!picture_data.optBoolean("is_silhouette", true))
		                                			        							friendsData[index] = picture_data.optString("url");
		                                			        					}
		                                			        				}
		                                			        				// Moves past the picture slot whether or not it was
		                                			        				// filled, so every entry keeps exactly three slots.
		                                			        				index++;
		                                			        			}
		                                			        			else
		                                			        				index += 3; // keep three slots per entry	
		                                			        		}
		                                			        		// isInvitable true tells native code this is the
		                                			        		// invitable list rather than the friends list.
		                                			        		nativeFriendsDataLoaded(friendsData, true);	
		                                			        	}
		                                			        }
		                                				}
	                                				})
	                                		.executeAsync();
            	                    	}
                                		});
                                	}
                                }
                                });
                            request.executeAsync();	
                    	}
                	});
            	}
            }
        };

        doOpenSession(null, false, callback);
    }
    
    /**
     * Depends on registerClass having created uiHelper.
     */
    public static AppEventsLogger getLogger()	{
    	return uiHelper.getAppEventsLogger(); 
    }
    
	/**
	 * Must be called before any other method in this class. The lifecycle helper is created
	 * without a status callback, because session changes are routed through the callbacks passed
	 * to doOpenSession.
	 */
	public static void registerClass(Activity activity, Bundle savedInstanceState)
	{
		sMainActivity = activity;
		
		uiHelper = new UiLifecycleHelper(sMainActivity, null);
		uiHelper.onCreate(savedInstanceState);
	}

	public static void onDestroy() {
        uiHelper.onDestroy();
	}

	/**
	 * Counterpart of onResume: app event activation is paired with this deactivation.
	 */
	public static void onPause() {
        uiHelper.onPause();
        AppEventsLogger.deactivateApp(sMainActivity);
	}

	/**
	 * Restores the saved session with sStatusCallback and makes it active. As in doOpenSession, a
	 * cached token triggers an immediate read open.
	 */
	public static void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            Session session = Session.restoreSession(sMainActivity.getApplicationContext(), null, sStatusCallback, state);
            Session.setActiveSession(session);
            
            SessionState sessionState = session.getState();
            if (sessionState.equals(SessionState.CREATED_TOKEN_LOADED)) {
                openForRead(session, sStatusCallback);
            }
        }
	}

	public static void onResume() {
        uiHelper.onResume();
		Settings.setAppVersion( Integer.toString(4125) );
        AppEventsLogger.activateApp(sMainActivity);
	}

	/**
	 * Writes the active session into the bundle that onRestoreInstanceState, or doOpenSession with
	 * a bundle, restores from later.
	 */
	public static void onSaveInstanceState(Bundle outState) {
		Session.saveSession(Session.getActiveSession(), outState);
        uiHelper.onSaveInstanceState(outState);
	}

 	/**
 	 * Works in two passes. The first runs only for opened states: it stores the token and checks
 	 * permissions. If one is missing and may be asked for, it requests it and returns FB_WAIT,
 	 * since a new state change will follow. Otherwise the state is downgraded to CLOSED. The
 	 * second pass maps the state to a result. Example: a non-initial open with only user_friends
 	 * asks for publish_actions and returns FB_WAIT. If the next callback still lacks it, the state
 	 * becomes CLOSED and the result FB_ERROR.
 	 */
 	protected static int onSessionStateChange(Session session, SessionState state, Exception exception) {
 		int ret = FB_WAIT;
        // Any exception counts as a close, whatever state was reported.
        if (exception != null) {
            state = SessionState.CLOSED;
        }
        
        switch (state) {
            case OPENED:
        	case OPENED_TOKEN_UPDATED: {
        		// The token is stored before the permission checks, so it persists even if this
        		// session is then treated as closed. The close branch overwrites it.
        		saveToken();
            	List<String> currentPermissions = session.getPermissions();
            	// Every entry in permissions must be granted, not just one.
            	if (!currentPermissions.containsAll(permissions)) {
            		if (!initial_session && !read_permission_asked) {
            			read_permission_asked = true;
            			session.requestNewReadPermissions(new Session.NewPermissionsRequest(sMainActivity, permissions));
            			return ret;
            		}
            		else
        				state = SessionState.CLOSED;
            	}
            	else if (!currentPermissions.contains("publish_actions"))
            	{
            		if (!initial_session && !publish_permission_asked) {
            			publish_permission_asked = true;
            			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(sMainActivity, "publish_actions"));
            			return ret;
            		}
            		else
        				state = SessionState.CLOSED;	
            	}
                break;
        	}
        }

        switch (state) {
            case OPENED:
        	case OPENED_TOKEN_UPDATED:
        		if (!native_opened) {
        			nativeSessionOpened();
        			native_opened = true;
        		}
        		ret = FB_CONNECTED;
        		is_opening = false;
        		break;
        	case CLOSED:
        	case CLOSED_LOGIN_FAILED:
        		// After the token is cleared, getToken returns "" for the no-longer-open session.
        		// saveToken then stores "", so doOpenSession will not reopen from preferences.
        		if (session != null)
        			session.closeAndClearTokenInformation();
        		saveToken();
        		// A close is only reported to native code if no open has been reported yet.
        		if (!native_opened) {
        			nativeSessionClosed();	
        		}
        		ret = FB_ERROR;
        		
                read_permission_asked = false;
                publish_permission_asked = false;
        		is_opening = false;
        		break;
        	// Intermediate states such as opening return FB_WAIT. Callers do nothing and wait for
        	// the next callback.
        	default:
        		break;
        }
 		
 		return ret;
 	}
    
	/**
	 * Marks read permissions as asked, because this open request already carries them. Without
	 * that, onSessionStateChange could prompt for them a second time.
	 */
	private static void openForRead(Session session, Session.StatusCallback callback) {
		read_permission_asked = true;
	    Session.OpenRequest req = new Session.OpenRequest(sMainActivity)
	        .setDefaultAudience(SessionDefaultAudience.FRIENDS)
	        .setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK)
	        .setPermissions(permissions)
	        .setCallback(callback);
	    
        session.openForRead(req);
	}
	
	/**
	 * Non-initial open, so login UI may be shown.
	 */
	public static void openSession() {
		doOpenSession(null, false, sStatusCallback);
	}
	
	/**
	 * Initial open at startup: it only restores the bundle or uses a cached token, with no
	 * permission prompts.
	 */
	public static void openSession(Bundle savedInstanceState) {
		doOpenSession(savedInstanceState, true, sStatusCallback);
	}
	
	/**
	 * Uses the native share dialog when the device can present one, and otherwise the web feed
	 * dialog. Either way the dialog is shown on the UI thread only after the session reports
	 * FB_CONNECTED.
	 */
	public static void post(String caption, String picture, String url, String desc) {
		String picture_ = picture;
		if (picture == null || picture.isEmpty()) {
			// fall back to a QR code image of the link
			try {
				// If encoding fails, picture_ keeps the original null or empty value.
				picture_ = String.format("http://chart.apis.google.com/chart?cht=qr&chs=300x300&chl=%s&chld=H|0", 
						URLEncoder.encode(url, "UTF-8"));
			} catch (Exception e) {
				Log.e("Facebook", e.toString());
			}
		}

    	if (FacebookDialog.canPresentShareDialog(sMainActivity.getApplicationContext(), 
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
    		
    		FacebookDialog.Builder dBuilder = new FacebookDialog.ShareDialogBuilder(sMainActivity)
                    .setName(caption)
                    .setCaption(caption)
                    .setPicture(picture_)
                    .setLink(url)
                    .setDescription(desc);
			// The dialog is built now but presented only once connected. Its pending call is
			// tracked so that onActivityResult can deliver the result to sFBDialogCallback.
			final FacebookDialog dlg = dBuilder.build();
			
			
			Session.StatusCallback callback = new Session.StatusCallback() {
	            @Override
	            public void call(Session session, SessionState state, Exception exception) {
	            	if (onSessionStateChange(session, state, exception) == FB_CONNECTED) {
	            		sMainActivity.runOnUiThread(new Runnable() {
	            	        @Override
	            	        public void run() {
	            	        	uiHelper.trackPendingDialogCall(dlg.present());
	            	        }
	            	    });
	            	}
	            }
	        };
	        
	        doOpenSession(null, false, callback);
        }
    	else {
            // Feed dialog parameters; caption is sent as both the name and the caption.
            final Bundle params = new Bundle();
            
            params.putString("name", caption);
            params.putString("caption", caption);
            params.putString("picture", picture_);
            params.putString("link", url);
            params.putString("description", desc);
            
            Session.StatusCallback callback = new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                	if (onSessionStateChange(session, state, exception) == FB_CONNECTED) {
                		sMainActivity.runOnUiThread(new Runnable() {
                	        @Override
                	        public void run() {
                				WebDialog feedDialog = (
                		                new WebDialog.FeedDialogBuilder(sMainActivity,
                		                    Session.getActiveSession(),
                		                    params))
                		                .setOnCompleteListener(sFeedDialogCompleteCallback)
                		            .build();
                		        
                				feedDialog.show();	
                	        }
                	    });
                	}
                }
            };
            
            doOpenSession(null, false, callback);    		
    	}
	}
	
	/**
	 * Uploads the photo bytes and caption as a POST to /me/photos once the session is connected.
	 */
	public static void postImage(byte[] photo, String caption, String place_id) {
	    Bundle postParams = new Bundle();
	    postParams.putString("message", caption);
	    postParams.putByteArray("picture", photo);
	    
	    doOpenSession(null, false, new PostImageCallback(postParams, place_id));
	}
	
	/**
	 * Publishes an Open Graph action of type action, with one property objectKey set to
	 * objectValue, once connected.
	 */
	public static void postOG(String objectKey, String action, String objectValue, boolean isExplicit) {
		doOpenSession(null, false, new PostOGCallback(objectKey, action, objectValue, isExplicit));
	}

	/**
	 * Stores the current token in activity-private preferences, or "" when no session is open.
	 * apply writes in the background.
	 */
	private static void saveToken() {
	    SharedPreferences.Editor editor = sMainActivity.getPreferences(Context.MODE_PRIVATE).edit();
	    editor.putString("fb_access_token", Facebook.getToken());
	    editor.apply();
	}

	/**
	 * Keeps the upload parameters until a state change reports FB_CONNECTED. FB_WAIT and FB_ERROR
	 * results post nothing.
	 */
	static class PostImageCallback implements Session.StatusCallback {
		final Bundle params;
		final String placeId;
		PostImageCallback(Bundle p, String placeId) {
			params = p;
			this.placeId = placeId;
		}
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	if (onSessionStateChange(session, state, exception) == FB_CONNECTED) {
            	sMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
          		      // Uses the active session rather than the callback's session argument.
          		      Request imgPost = new Request(Session.getActiveSession(), "/me/photos", params, HttpMethod.POST, 
          		    		  new Request.Callback() {
          		    			@Override
          		    			public void onCompleted(Response response) {
          		    				FacebookRequestError error = response.getError();
          		    				if (error != null) {
          		                		Log.e("Facebook", error.toString());
          		    				} 
          		    			}
              		    	});
      		    	  imgPost.executeAsync();
                    }
            	});
        	}
        }
	}
	
	/**
	 * Keeps the Open Graph values until the session reports FB_CONNECTED.
	 */
	static class PostOGCallback implements Session.StatusCallback {
		final String objectKey;
		final String objectValue;
		final String action;
		final boolean isExplicit;
		PostOGCallback(String key, String act, String value, boolean explicit) {
			objectKey = key;
			objectValue = value;
			action = act;
			isExplicit = explicit;
		}
		
        @Override
        public void call(final Session session, SessionState state, Exception exception) {
        	if (onSessionStateChange(session, state, exception) == FB_CONNECTED) {
            	sMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	// The action type comes from action; the object is attached as the
                    	// objectKey property.
                    	OpenGraphAction ogAction = OpenGraphAction.Factory.createForPost(action);
                    	ogAction.setProperty(objectKey, objectValue);
                    	ogAction.setExplicitlyShared(isExplicit);
                		Request doTheRequest=Request.newPostOpenGraphActionRequest(session, ogAction, new Request.Callback() {
	            		    @Override
	            		    public void onCompleted(Response response) {
	        		    		FacebookRequestError error = response.getError();
	        		    		if (error != null) {
	        		        		Log.e("Facebook", error.toString());
	        		    		} 
	            		    }
                		});
                			doTheRequest.executeAsync();
                    }
            	});
        	}
        }
	}
	
	/**
	 * Implemented in native code. These are the only way results and session changes reach the
	 * native side.
	 */
	private static native void nativeFriendsDataLoaded(String[] friendsData, boolean isInvitable);
	private static native void nativeUserDataLoaded(String uid, String name);
	private static native void nativeSessionOpened();
	private static native void nativeSessionClosed();
	private static native void nativeRequestCallback(int status);

	
	/**
	 * Returns "" rather than null when no session is open; saveToken and the token checks in
	 * doOpenSession rely on that.
	 */
	public static String getToken() {
		Session session = Session.getActiveSession();
		return ((session == null || !session.isOpened()) ? "" : session.getAccessToken());
	}
	
	/**
	 * Returns the expiry in seconds since the epoch, truncated to int; for example 5,000 ms gives
	 * 5. Returns 0 when no session is open.
	 */
	public static int getTokenExpires() {
		Session session = Session.getActiveSession();
		return ((session == null || !session.isOpened()) ? 0 : (int)(session.getExpirationDate().getTime() / 1000));
	}
	
	/**
	 * Returns 1 or 0 rather than a boolean.
	 */
	public static int isConnected() {
		Session session = Session.getActiveSession();
		return ((session == null || !session.isOpened()) ? 0 : 1);
	}

	/**
	 * Must be forwarded from the activity. Login results go to the session and share dialog
	 * results go to uiHelper; without this neither flow completes.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
        	session.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (uiHelper != null) {
        	uiHelper.onActivityResult(requestCode, resultCode, data, sFBDialogCallback);
        }
	}

	/**
	 * Once connected, fetches /me and sends its id and name to native code.
	 */
	public static void getUserData() {
		Session.StatusCallback callback = new Session.StatusCallback() {
            @Override
            public void call(final Session session, SessionState state, Exception exception) {
            	if (onSessionStateChange(session, state, exception) == FB_CONNECTED) {
            		sMainActivity.runOnUiThread(new Runnable() {
                    	@Override
                        public void run() {
                            Request request = Request.newMeRequest(
                                    session,
                                    new Request.GraphUserCallback() {
                 	 				// callback after Graph API response with user object
                 	 				@Override
                 	 				public void onCompleted(GraphUser user, Response response) {
                 	 					if (user != null) {
                 	 						String uid = user.getId();
                 	 						nativeUserDataLoaded(uid, user.getName());
                 	 						// A different user resets invite_once, so
                 	 						// getFriendUIDList sends that user's invitable list
                 	 						// again.
                 	 						if (!uid.equals(current_user_id))
                 	 							invite_once = false;
                 	 						current_user_id = uid;
                 				    	}
                 	 				}
                 				});
                            request.executeAsync();
                    	}
                	});
            	}
            }
        };

        doOpenSession(null, false, callback);
	}
	
    /**
     * Opens an app-request dialog to the recipients in to, with message msg, once connected. The
     * outcome is reported through nativeRequestCallback.
     */
    public static void sendRequest(String to, String msg)
    {
    	doOpenSession(null, false, new SendRequestCallback(to, msg));
    }
    
    private static class SendRequestCallback implements Session.StatusCallback
    {
    	private final String to;
    	private final String msg;
    	
    	SendRequestCallback(String to, String msg)
    	{
    		this.to = to;
    		this.msg = msg;
    	}
    	
    	@Override
    	public void call(Session session, SessionState state, Exception exception)
    	{
        	// FB_WAIT is ignored, so native code gets no callback until a later state change.
        	switch (onSessionStateChange(session, state, exception))
        	{
        		case FB_ERROR:
        		{
        			nativeRequestCallback(FB_REQUEST_ERROR);
        			break;
        		}
        		case FB_CONNECTED:
        		{
        			sMainActivity.runOnUiThread(new SendRequestRun(to, msg));
        			break;
        		}
        	}
    	}
    }
    
    private static class SendRequestRun implements Runnable
    {
    	private final String to;
    	private final String msg;
    	
    	SendRequestRun(String to, String msg)
    	{
    		this.to = to;
    		this.msg = msg;
    	}
    	
    	@Override
    	public void run() 
    	{
    		// The dialog title falls back to "" when the app label cannot be loaded.
    		String title = "";
    		try
    		{
        		final ApplicationInfo applicationInfo = sMainActivity.getApplicationInfo();
        		final PackageManager packageManager = sMainActivity.getPackageManager();
        		title = applicationInfo.loadLabel(packageManager).toString();
    		}
    		catch (Exception e) {   			
    		}
            WebDialog requestsDialog = (
                    new WebDialog.RequestsDialogBuilder(sMainActivity, Session.getActiveSession())
                            .setTitle(title)
                            .setTo(to)
                            .setMessage(msg)
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() 
                            {
                                @Override
                                public void onComplete(Bundle values, FacebookException error) {
                                    // Both a cancel exception and a service error with
                                    // CANCEL_BUTTON_ERROR_CODE report canceled, and any other
                                    // error reports an error. On success, a returned "request" id
                                    // reports sent; without one the result counts as canceled.
                                    if (error != null)
                                    {
                                    	if (error instanceof FacebookOperationCanceledException)
                                    	{
                                    		nativeRequestCallback(FB_REQUEST_CANCELED);
                                    	}
                                    	else if (error instanceof FacebookServiceException && 
                                    			((FacebookServiceException) error).getRequestError().getErrorCode() == CANCEL_BUTTON_ERROR_CODE)
                                    	{
                                    		nativeRequestCallback(FB_REQUEST_CANCELED);
                                    	}
                                    	else
                                    	{
                                    		nativeRequestCallback(FB_REQUEST_ERROR);
                                    	}
                                    }
                                    else
                                    {
                                    	String request = values.getString("request");
                                    	if (request != null)
                                    		nativeRequestCallback(FB_REQUEST_SENT);
                                    	else
                                    		nativeRequestCallback(FB_REQUEST_CANCELED);
                                    } 
                                }
                            })
                            .build()
                    );
            
            requestsDialog.show();            
    	}
    }
}
