/*
 * Connects Unity game code to the Facebook SDK's Messenger share dialog. Unity calls the static
 * ShareToMessengerNormal, which builds link content from the video URL, a fixed hashtag and the
 * stored page id, then shows it through a lazily created shared MessageDialog bound to the current
 * Unity activity. The share outcome reaches a Unity object later through UnitySendMessage, as
 * "true" on success and "false" on cancel or error. The method's return string only reports the
 * status at the moment the dialog is launched. The page id is static shared state, so set it
 * before sharing because the content reads it at build time.
 */
package com.obdaren.facebookmessengerhelper;

import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.unity3d.player.UnityPlayer;

public class FacebookMessengerHelper {


	/**
	 * These strings are both sent to the Unity receiver and returned to the caller, and
	 * "uninstalled" is sent only when canShow reports false.
	 */
	public static final String RESULT_UNINSTALLED = "uninstalled"; 
	public static final String RESULT_TRUE = "true"; 
	public static final String RESULT_FALSE = "false"; 

	/**
	 * The dialogs register their callbacks on this single static manager, which delivers the share
	 * results to them.
	 */
	public static CallbackManager callbackManager = CallbackManager.Factory.create();
	
	/**
	 * UnitySendMessage looks up a scene GameObject by this exact name and calls this method on it,
	 * so both must match the Unity side.
	 */
	public static final String RECEIVER_OBJECT_NAME = "_FacebookMessengerMessageReceiver";
	public static final String RECEIVER_METHOD_NAME = "OnShareResult";

	/**
	 * Copied into each ShareLinkContent when it is built, so a later change affects only later
	 * shares.
	 */
	public static String _fbMessengerPageId = "YOUR_FB_PAGE_ID";

	private static FacebookMessengerHelper _instance;
	
	public static void setFacebookMessengerPageId(String fb_messenger_page_app_id)
	{
		_fbMessengerPageId = fb_messenger_page_app_id;
	}
	
	
	public static String getFacebookMessengerPageId()
	{
		return _fbMessengerPageId;
	}
	
	/**
	 * The first call builds the dialog and registers the inner callback with request code 1001,
	 * and later calls return the same object.
	 */
	public static FacebookMessengerHelper instance()
	{
		if (_instance == null)
		{
			_instance = new FacebookMessengerHelper();
			_instance.dialog.registerCallback(
                    callbackManager,
                    _instance.shareToMessengerCallback, 1001);
		}
		return _instance;
	}
	
    /**
     * This initializer runs inside instance(), so UnityPlayer.currentActivity must already be set
     * when instance() is first called.
     */
    public MessageDialog dialog = new MessageDialog(UnityPlayer.currentActivity);
    public ShareToMessengerNormalCallback shareToMessengerCallback = new ShareToMessengerNormalCallback();

    /**
     * Maps SDK outcomes onto the Unity receiver, sending "true" for success and "false" for both
     * cancel and error.
     */
    public class ShareToMessengerNormalCallback implements
			FacebookCallback<Sharer.Result> {
		@Override
		public void onCancel() {
			Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onCancel");
			UnityPlayer.UnitySendMessage(RECEIVER_OBJECT_NAME, RECEIVER_METHOD_NAME, RESULT_FALSE);
		}
		
		@Override
		public void onError(FacebookException e) {
			Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onError:"+ e.toString());
			UnityPlayer.UnitySendMessage(RECEIVER_OBJECT_NAME, RECEIVER_METHOD_NAME, RESULT_FALSE);
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			UnityPlayer.UnitySendMessage(RECEIVER_OBJECT_NAME, RECEIVER_METHOD_NAME, RESULT_TRUE);
			Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onSuccess : postId=" + result.getPostId()); 
		}
	}
	
	//called from Unity
    public static String ShareToMessengerNormal(String project_id, String img_url, String vid_url, String name, String description) {
		// Returns "true" when the dialog could be launched and "false" otherwise, and the real
		// outcome follows asynchronously.
		Log.d("MessengerUnity", "ShareToMessengerNormal: Start");
        ShareHashtag hashtag = new ShareHashtag.Builder()
                .setHashtag("#TestPiggyGo")
                .build();
        // The vid_url is parsed into the shared link, and the page id is read from the static
        // field at this point.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(vid_url))
                .setPageId(_fbMessengerPageId)   // must be page id
                .setShareHashtag(hashtag)
                .build();
        // Check if messenger is installed
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            MessageDialog dialog = instance().dialog;
			// This callback sends the same strings as ShareToMessengerNormalCallback for each
			// outcome.
			dialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            UnityPlayer.UnitySendMessage(RECEIVER_OBJECT_NAME, RECEIVER_METHOD_NAME, RESULT_TRUE);
                            Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onSuccess : postId=" + result.getPostId()); 
                        }

                        @Override
                        public void onCancel() {
                            Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onCancel");
                            UnityPlayer.UnitySendMessage(RECEIVER_OBJECT_NAME, RECEIVER_METHOD_NAME, RESULT_FALSE);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onError:"+ error.toString());
                            UnityPlayer.UnitySendMessage(RECEIVER_OBJECT_NAME, RECEIVER_METHOD_NAME, RESULT_FALSE);
                        }
                    });
			// show returns before the user acts, so RESULT_TRUE here does not mean the share
			// succeeded.
			instance().dialog.show(content);
            return RESULT_TRUE;	
        }
        else {
            // Unity receives "uninstalled" before the fallback show attempt, and the method
            // returns "false" whether or not show throws.
            UnityPlayer.UnitySendMessage(RECEIVER_OBJECT_NAME, RECEIVER_METHOD_NAME, RESULT_UNINSTALLED);
            Log.e("MessengerUnity", "ShareToMessengerNormal: MessageDialog.canShow = false");
            try {
				instance().dialog.show(content);
            } catch (Exception e) {
                Log.e("MessengerUnity", e.getMessage() + e.getStackTrace().toString());
                return  RESULT_FALSE;
            }
			return  RESULT_FALSE;
        }
    }
}
