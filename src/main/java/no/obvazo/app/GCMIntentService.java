/*
 * Turns incoming cloud-messaging intents into news notifications, with all state kept in the
 * default SharedPreferences. onHandleIntent first makes sure a registration token is stored under
 * "regIdNew"; registerNewPushwagner fetches it and reports it through PushWagner. It then reads
 * the message, image and url extras and drops send-error and deleted message types. It calls
 * sendNotification only when the "nyhetsvarsel" preference is on. sendNotification skips text it
 * has just shown, picks a big-picture or big-text style, adds a wearable share action and sound or
 * vibration from preferences, and posts under a rotating notification ID.
 */
package no.obvazo.app;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import collection.Store;
import collection.WebViewController;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.spid.android.sdk.SPiDClient;

import java.util.Calendar;

import notification.PushImagesLive;
import notification.PushWagner;
import notification.ShareDialogPush;

public class GCMIntentService extends IntentService {
	
	/**
	 * Does nothing once "regIdNew" holds a value. Any exception, from the token fetch or the
	 * report, is swallowed here, so a failed attempt only shows up as an empty preference on the
	 * next intent.
	 */
	private void registerNewPushwagner (){
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GCMIntentService.this);
            if(sp.getString("regIdNew", "").equals("")) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String regidNew = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("regIdNew", regidNew);

                // The flag is true only when the SPiD client is authorized with a user token
                // rather than a client token, so the report can tell logged-in devices from
                // anonymous ones.
                if (SPiDClient.getInstance().isAuthorized() && !SPiDClient.getInstance().getAccessToken().isClientToken())
                    new PushWagner().sendPushwagner(regidNew, true, this);
                else
                    new PushWagner().sendPushwagner(regidNew, false, this);
                // The token is stored only once the send is under way, so a send that throws
                // leaves it unstored and the next intent registers again.
                editor.commit();
            }
		} catch(Exception e) {}
	}
	
	/**
	 * IntentService uses this name for its worker thread; each intent is handled there, one at a
	 * time.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GCMIntentService.this);
		
		if (sp.getString("regIdNew", "").equals(""))
            registerNewPushwagner();
		
		String message = "";
		String imagestring = "";
		String url = "";
		
		// Without a "message" extra all three values stay empty and the guard below shows nothing;
		// the image may come back null, which sendNotification handles.
		if(intent.hasExtra("message")) {
			message = intent.getStringExtra("message");
			intent.getStringExtra("global");
			imagestring = intent.getStringExtra("image");
			url = intent.getStringExtra("url");
		}

		GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(this);
		
		/*
		 *  Filter messages based on message type. Since it is likely that GCM
		 *  will be extended in the future with new message types, just ignore
		 *  any message types you're not interested in, or that you don't
		 *  recognize.
		 */
		String messageType = googleCloudMessaging.getMessageType(intent);
		// A notification needs non-empty text and a url that is not null, because sendNotification
		// hashes the url for its PendingIntent request codes.
		if (message != null && message.length() != 0 && !intent.getExtras().isEmpty() && url != null) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) || GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// Filter messages based on message type. Do not bother to notify the user as this could be a regular occurrence at some point.												
			} else {
				System.out.println("GENERATING PUSH 0 "+sp.getBoolean("nyhetsvarsel", false));
				String header = "Nyhetsvarsel";
				
				// The preference defaults to false, so a user who never turned news alerts on gets
				// nothing; the "true" passed in selects the global branch of sendNotification.
				if(sp.getBoolean("nyhetsvarsel", false)) {
					System.out.println("GENERATING PUSH 1 "+message);
					sendNotification(url, message, "true", header, sp, GCMIntentService.this, imagestring);
				}
			}
		}
		// Release the wake lock held by the broadcast receiver, whatever the intent held.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
		
	/**
	 * Builds and posts one notification. The text, url and image come from the caller and the
	 * display choices come from preferences. The global argument selects between two builder
	 * branches, and only "true" advances the rotating notification ID.
	 */
	@SuppressLint("InlinedApi")
	public void sendNotification(String url, String text, String global, String header, SharedPreferences sp, Context main, String image) {
		// Skip the notification if the same text was shown last time
		System.out.println("GENERATING PUSH 4 "+sp.getLong("lastHashCode", 0)+" -- "+text.hashCode());
		// lastHashCode defaults to 0, so a text whose hashCode is 0 counts as already shown; only
		// an immediate repeat is skipped, because the stored hash is overwritten every time.
		if(sp.getLong("lastHashCode", 0) != text.hashCode()) {
			final String url2 = url;
			final String text2 = text;
			System.out.println("GENERATING PUSH 4 "+url);
			NotificationManager mNotificationManager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			
			
			// Opening the notification starts Main in a fresh task, cleared of older activities,
			// and hands it the url, text, global flag and header as extras.
			Intent intent = new Intent(main, Main.class);
			intent.putExtra("url",url);
			intent.putExtra("text",text);
			intent.putExtra("global", global);
			intent.putExtra("header", header);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			
			Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// The request code is the url hash and FLAG_CANCEL_CURRENT replaces any earlier
			// PendingIntent with that code, so a repeated url opens with the newest extras.
			PendingIntent contentIntent = PendingIntent.getActivity(main, url.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			// The launcher icon becomes the large icon; Context.getDrawable exists from API 21, so
			// older devices go through Resources.
			Bitmap bm = null;
			if (android.os.Build.VERSION.SDK_INT >= 21)
				bm = ((BitmapDrawable)main.getDrawable(R.drawable.ic_launcher_obvazo)).getBitmap();
			else
			    bm = ((BitmapDrawable)main.getResources().getDrawable(R.drawable.ic_launcher_obvazo)).getBitmap();

			Bitmap picture = null;

			Drawable drawable = null;

			// Images load only from API 16. A failed load or a non-bitmap drawable is caught and
			// leaves picture null. If the cast fails, drawable is already set, so the big-picture
			// style below is chosen with no picture.
			if(android.os.Build.VERSION.SDK_INT >= 16) {
				try {

					if(image!=null) {
						
						if(image.length()>0) {
							
							// For example, an image url containing "w1440c" is fetched as its
							// "w480c" variant.
							if(image.contains("1440"))
							image = image.replace("w1440c", "w480c");
							
						}
						drawable = PushImagesLive.LoadImageFromWebOperations(image, main);
						BitmapDrawable bDrawable = (BitmapDrawable)drawable;
						picture = bDrawable.getBitmap();
					}
					
				} catch (Exception ef) {

				}
			}
			int pushID;
			boolean bigTextPush = false;
	        String pushBigPictureAllow = sp.getString("pushBigPictureAllow2","");
			NotificationCompat.Style bigt = null;
			
			// Big-picture style needs API 15, a non-empty image and a loaded drawable; every other
			// case falls back to big text.
			if(android.os.Build.VERSION.SDK_INT >= 15 && image != null && !(image.equals("")) && (drawable!=null)) {
				
				// The value "0" in "pushBigPictureAllow2" forces big text even when an image
				// loaded, and the picture is then dropped from the wearable background too.
				if(pushBigPictureAllow!=null && pushBigPictureAllow.equals("0"))
					bigTextPush = true;
				
				if(bigTextPush) {
					picture = null;
					bigt = new NotificationCompat.BigTextStyle();
							((NotificationCompat.BigTextStyle)bigt).bigText(text);
								((NotificationCompat.BigTextStyle)bigt).setBigContentTitle(header);
				} else {
					bigt = new NotificationCompat.BigPictureStyle();
					((NotificationCompat.BigPictureStyle)bigt).setBigContentTitle(header);
					((NotificationCompat.BigPictureStyle)bigt).setSummaryText(text);
				if(picture!=null) ((NotificationCompat.BigPictureStyle)bigt).bigPicture(picture);
				}
				
			} else {
				// KUN STOR TEKST
						bigt = new NotificationCompat.BigTextStyle();
						((NotificationCompat.BigTextStyle)bigt).bigText(text);
						((NotificationCompat.BigTextStyle)bigt).setBigContentTitle(header);
			}
			
			// These stay null below API 18, which the later checks use to leave out the share
			// actions.
			NotificationCompat.WearableExtender wearableExtender = null;
			NotificationCompat.Action actShare = null;
			NotificationCompat.Action actWatchShare = null;
			
			// LEGGER TIL BRUKERVALG CIRKELIKONER
			if(android.os.Build.VERSION.SDK_INT >= 18) {
				
				wearableExtender = new NotificationCompat.WearableExtender()
						.setBackground(picture).setHintHideIcon(false);
				
				// The share dialog receives the notification text under the "header" key.
				Intent dialogIntent = new Intent(main, ShareDialogPush.class);
					dialogIntent.putExtra("url", url); 
					dialogIntent.putExtra("header", text);

				 PendingIntent pendingIntentShare = PendingIntent.getActivity(
				 																				
						main, url.hashCode(), dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				 // The phone and watch actions share one PendingIntent and differ only in icon
				 // size.
				 actShare = new NotificationCompat.Action.Builder(
				 															
				 											R.drawable.ic_share, "Del", pendingIntentShare).build();
				 	actWatchShare =			new NotificationCompat.Action.Builder(
				 			R.drawable.icn_share_big, "Del", pendingIntentShare).build();
			}
			
			// Only the global "true" path advances the ID; starting from 0 it runs 1, 2 … 6, then
			// 0, so seven IDs are reused in turn and the eighth notification replaces the oldest.
			// A stored value above 7 is used unchanged.
			pushID = sp.getInt("pushID", 0);
				
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(main);

			if(global.equals("true")) {
				
				// intPush counts global notifications and stops at 10.
				int intPush = sp.getInt("intPush", 0);
				SharedPreferences.Editor editor = sp.edit();
				if(intPush < 10) {
					editor.putInt("intPush", intPush+1);
					editor.commit();
				}
				if(pushID <= 7) {
					if(pushID >= 6) editor.putInt("pushID", 0);
					else editor.putInt("pushID", pushID+1);
					editor.commit();
					pushID = sp.getInt("pushID", 0);
				}
				
				if(sp.getBoolean("nyhetsvarselvib", false)) {
					mBuilder	.setStyle(bigt)
						.setContentText(text)
						.setTicker(text)
						.setContentTitle(header)
						.setSmallIcon(R.drawable.forsidenicon)
						.setLargeIcon(bm)
						.setAutoCancel(true);
						
						// Night quiet applies for hours 1 through 7; the hour starting at midnight
						// is not included.
						if(sp.getBoolean("nyhetsvarselNight", false)
								&& ((hour>0) && (hour < 8))) {
							mBuilder.setSound(null);
						} else if(sp.getString("pushsound", "").equals("vibrate")) {
							// A vibration pattern alternates pauses and pulses in milliseconds:
							// wait 0.5 s, then vibrate 2 s.
							long[] vibrate = new long[2];
							vibrate[0] = 500;
							vibrate[1] = 2000;
							mBuilder.setVibrate(vibrate);
						} else if(sp.getString("pushsound", "").equals("mute")) {
							mBuilder.setSound(null);
						} else
							mBuilder.setSound(sound);
				
						if(android.os.Build.VERSION.SDK_INT >= 18) {
							if (wearableExtender != null && actShare != null) {
								mBuilder.addAction(actShare);
								mBuilder.extend(wearableExtender.addAction(actWatchShare));
							}
						}
						
							if(android.os.Build.VERSION.SDK_INT >= 16)
								mBuilder.setPriority(Notification.PRIORITY_MAX);
					
				} else {
					
					// Without "nyhetsvarselvib" no sound is set here; only the night rule mutes
					// the notification explicitly.
					mBuilder	.setStyle(bigt)
						.setContentTitle(header)
						.setContentText(text)
						.setTicker(text)
						.setSmallIcon(R.drawable.forsidenicon)
						.setLargeIcon(bm)
						.setAutoCancel(true);
						
						if(sp.getBoolean("nyhetsvarselNight", false)
								&& ((hour>0) && (hour < 8)))
							mBuilder.setSound(null);
						
						if(android.os.Build.VERSION.SDK_INT >= 18) {
							if (wearableExtender != null && actShare != null) {
								mBuilder.addAction(actShare);
								mBuilder.extend(wearableExtender.addAction(actWatchShare));
							}
						}
						
							if(android.os.Build.VERSION.SDK_INT >= 16)
								mBuilder.setPriority(Notification.PRIORITY_MAX);
				}
				
		}
		else if(global.equals("false")) {
			if(sp.getBoolean("nyhetsvarselvib", false)) {
				mBuilder
							.setStyle(bigt)
							.setContentTitle(header)
							.setContentText(text)
							.setTicker(text)
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.forsidenicon)
							.setLargeIcon(bm);

					if(sp.getBoolean("nyhetsvarselNight", false)
							&& ((hour>0) && (hour < 8))) {
						mBuilder.setSound(null);
					} else if(sp.getString("pushsound", "").equals("vibrate")) {
						long[] vibrate = new long[2];
						// This pattern waits 5 s, then vibrates 1 s.
						vibrate[0] = 5000;
						vibrate[1] = 1000;
						mBuilder.setVibrate(vibrate);
					} else if(sp.getString("pushsound", "").equals("mute")) {
						mBuilder.setSound(null);
					} else
						mBuilder.setSound(sound);
					
					if(android.os.Build.VERSION.SDK_INT >= 18) {
						if (wearableExtender != null && actShare != null) {
							mBuilder.addAction(actShare);
							mBuilder.extend(wearableExtender.addAction(actWatchShare));
						}
					}
					
						if(android.os.Build.VERSION.SDK_INT >= 16)
							mBuilder.setPriority(Notification.PRIORITY_MAX);
				
			} else {
					mBuilder		.setStyle(bigt)
									.setContentTitle(header)
									.setContentText(text)
									.setTicker(text)
									.setAutoCancel(true)
									.setContentTitle(header)
									.setSmallIcon(R.drawable.forsidenicon)
									.setLargeIcon(bm);
					
					if(sp.getBoolean("nyhetsvarselNight", false)
							&& ((hour>0) && (hour < 8)))
						mBuilder.setSound(null);
					
					if(android.os.Build.VERSION.SDK_INT >= 18) {
						if (wearableExtender != null && actShare != null) {
							mBuilder.addAction(actShare);
							mBuilder.extend(wearableExtender.addAction(actWatchShare));
						}
					}
					if(android.os.Build.VERSION.SDK_INT >= 16)
						mBuilder.setPriority(Notification.PRIORITY_MAX);
				
			}
		}
		
		// The hash is stored before posting; apply() writes asynchronously.
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("lastHashCode", text.hashCode());
		editor.apply();
		
		// "nyhetsvarselSilence" runs after every branch, so it mutes sound whatever the earlier
		// choices were.
		if(sp.getBoolean("nyhetsvarselSilence", false)) mBuilder.setSound(null);
		mBuilder.setContentIntent(contentIntent);
		// The wearable builder wraps the compat builder and hides the app icon on the watch.
		Notification androidWearNotification =
			    new WearableNotifications.Builder(mBuilder)
			        .setHintHideIcon(true)
			        .build();
		 
		
		System.out.println("GENERATING PUSH 5 "+url);
		// Posting with an ID that is already showing replaces that notification.
		mNotificationManager.notify(pushID, androidWearNotification);
		try {
            Store controller = new Store();
			// The click listener is built only while Store has an activity context. When clicked,
			// it logs an analytics event if a tracker exists, shows and loads the url in the
			// article web view, and switches the flipper to the article view.
			if (controller.getActivityContext() != null) {
                final View.OnClickListener showNotificationClickListener = new View.OnClickListener() {
                	@Override
                	public void onClick(View view) {
                		if(Main.tracker != null)
                			Main.tracker.send(new HitBuilders.EventBuilder().setCategory("Notification open InApp").setAction("Clicked open").setLabel(text2).build());

                        new WebViewController().getArticleWebView(false).setVisibility(View.VISIBLE);
                        new WebViewController().getArticleWebView(false).loadUrl(url2);
                        new Store().getWebFlipper().switchToArticleView();
                	}
                };
			}
		}
		catch(Exception e) {
			// Failures here come after the notification has been posted, so they are only logged.
			System.out.println("PUSHFEIL 1"+e);
		}
		}
	}
}
