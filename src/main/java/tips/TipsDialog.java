/*
 * Offers two dialogs for contacting the newsroom: a menu of channels, and a message form. The
 * menu's email entry opens the form with purpose 0; the SMS and phone entries start activities
 * through the activity context returned by Store. The form's purpose value picks its title,
 * recipient, extra body text and whether picture picking is offered. Pictures are chosen with
 * pickImage, whose result returns to the Main activity with request code SELECT_PICTURE. Attached
 * pictures live in the shared list Main.attachedImages, which email attaches and which is cleared
 * whenever the form closes. The static txtTipChosen label is exposed through getTxtTip so other
 * code can reach the most recently opened form.
 */
package tips;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import collection.InternetConnection;
import collection.Store;

import com.spid.android.sdk.SPiDClient;

import java.util.ArrayList;

import no.obvazo.app.Main;
import no.obvazo.app.R;

import spid.SPiDInfo;

public class TipsDialog {
	/**
	 * Returns the label of the most recently opened form, or null if openTipsDialog has not run
	 * yet.
	 */
	public static TextView getTxtTip() {
		return txtTipChosen;
	}

	private static TextView txtTipChosen;
	/**
	 * Request code for the image picker, used to match the result delivered to the activity.
	 */
	private static final int SELECT_PICTURE = 1;

	public void openTipDialog(final Context context) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tips_new);

		// The 320 by 350 dp size is converted to pixels for the screen's density; for example, at
		// density 2.0 the dialog becomes 640 by 700 px.
		int w = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 320, context.getResources()
						.getDisplayMetrics());
		int h = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 350, context.getResources()
						.getDisplayMetrics());
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = w;
		lp.height = h;

		final LinearLayout goBack = (LinearLayout) dialog
				.findViewById(R.id.linCancelTips);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final RelativeLayout sendEmail = (RelativeLayout) dialog
				.findViewById(R.id.linSendFeedbackEmail);
		sendEmail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens the form as a tip (purpose 0) on Store's activity context. The menu dialog
				// stays open behind it.
				TipsDialog tips = new TipsDialog();

				tips.openTipsDialog(new Store().getActivityContext(), 0);
			}
		});

		final RelativeLayout sendSMS = (RelativeLayout) dialog
				.findViewById(R.id.linSendFeedbackSMS);
		sendSMS.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new Store().getActivityContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",
								"1234", null)));
			}
		});

		final RelativeLayout callPhone = (RelativeLayout) dialog
				.findViewById(R.id.linSendFeedbackPhone);
		callPhone.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:01234"));
				new Store().getActivityContext().startActivity(intent);
			}
		});

		// create the dialog
		dialog.show();
		dialog.getWindow().setAttributes(lp);

	}

	/**
	 * The purpose value selects the form: 0 is a tip, 1 is feedback and any other value is a
	 * general message. It decides the title, the recipient, the version details added to the body
	 * and whether the picture controls are visible.
	 */
	public void openTipsDialog(final Context context, final int purpose) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tips);
		// However the form closes, its pictures are not carried over to the next message.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface closed) {
				Main.attachedImages.clear();
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		final EditText edtText = (EditText) dialog
				.findViewById(R.id.tips_tips_feedback_content);
		final EditText edtName = (EditText) dialog
				.findViewById(R.id.tips_tips_feedback_name);
		final EditText edtPhone = (EditText) dialog
				.findViewById(R.id.tips_tips_feedback_phonenumber);

		// Name and phone are prefilled only when the client is authorized with a user token, not a
		// client token.
		if (SPiDClient.getInstance().isAuthorized()
				&& !SPiDClient.getInstance().getAccessToken().isClientToken()) {
			(new SPiDInfo()).setTipsInfo(edtName, edtPhone);
		}

		edtText.setTypeface(Store.getTypeface());
		edtName.setTypeface(Store.getTypeface());
		edtPhone.setTypeface(Store.getTypeface());

		// This static label is overwritten each time a form opens, so getTxtTip always refers to
		// the newest one.
		txtTipChosen = (TextView) dialog.findViewById(R.id.txtTipsValgt);
		txtTipChosen.setTypeface(Store.getTypeface());

		final Button btnSend = (Button) dialog.findViewById(R.id.sendTips);
		btnSend.setTypeface(Store.getTypeface());

		final TextView txtTitle = (TextView) dialog
				.findViewById(R.id.tips_tips_tv_title);
		txtTitle.setTypeface(Store.getTypeface());
		edtText.setTypeface(Store.getTypeface());
		edtName.setTypeface(Store.getTypeface());
		edtName.setTypeface(Store.getTypeface());
		btnSend.setTypeface(Store.getTypeface());

		if (purpose == 0) {
			btnSend.setText("SEND ");
			txtTitle.setText("Ditt tips");

		} else if (purpose == 1) {
			btnSend.setText("SEND");
			txtTitle.setText("Din tilbakemelding");

		} else {
			btnSend.setText("SEND");
			txtTitle.setText("Din melding");
		}

		btnSend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Sending runs 250 ms after the click. The field values are read when the delayed
				// task runs, not at the moment of the click.
				new Handler().postDelayed(new Runnable() {

					public void run() {

						String name = edtName.getText().toString();
						// The sender's name is appended to the body; for example, text "abc" and
						// name "N" give "abc\n\n Fra: N".
						String strMessage = edtText.getText().toString()
								+ "\n\n Fra: " + name;
						String phone = edtPhone.getText().toString();
						// Popup ved feil

						new InternetConnection().setInternet(context);
						// setInternet is called just before this check, so the static connected
						// flag reflects the current connection state.
						if (!InternetConnection.connected) {
							Toast toast = Toast.makeText(context,
									"Finner ikke internett", Toast.LENGTH_LONG);
							toast.show();

						} else if (name.equals("") || phone.equals("")
								|| edtText.getText().toString().equals("")) {

							Toast toast = Toast.makeText(context,
									"Vennligst fyll ut alle feltene",
									Toast.LENGTH_LONG);
							toast.show();

						} else {

							try {

								if (purpose == 0) {
									// Main.attachedImages is shared. Sending does not clear it;
									// closing the form does.
									email(context, "tips@news.example", "",
											"Tips fra bruker", strMessage,
											Main.attachedImages);

								} else if (purpose == 1) {

									// If the package lookup throws, the version name stays "" and
									// the number stays 0. The number is the device's API level,
									// not the app's version code.
									String versName = "";
									int versNumber = 0;
									try {
										PackageManager pm = context
												.getPackageManager();
										PackageInfo pi = pm.getPackageInfo(
												context.getPackageName(), 0);
										versName = pi.versionName;
										versNumber = Build.VERSION.SDK_INT;

									} catch (Exception e) {

									}

									email(context, "feedback@news.example", "",
											"Tilbakemelding fra bruker Android App",
											strMessage + "\n\nAppversjon: "
													+ versName + "\nAndroidAPI: "
													+ versNumber, Main.attachedImages);

								} else {
									email(context,
											"subscription@news.example", "",
											"", strMessage, Main.attachedImages);
								}

							} catch (Exception e) {
								// A failure to start the mail chooser is only printed. After a
								// send the form stays open, and its pictures are kept until the
								// form is closed.
								System.out.println(e);
							}

						}
					}
				}, 250);
			}
		});
		final Button btnChoosePic = (Button) dialog
				.findViewById(R.id.tips_tips_tip_button);
		btnChoosePic.setTypeface(Store.getTypeface());
		// Make button invisible

		if (purpose != 0) {
			// INVISIBLE hides the picture controls but keeps their space in the layout, so non-tip
			// forms keep the same shape.
			btnChoosePic.setVisibility(View.INVISIBLE);
			txtTipChosen.setVisibility(View.INVISIBLE);
		}

		btnChoosePic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pickImage();
			}
		});
		final Button btnClose = (Button) dialog.findViewById(R.id.btnLukk);
		btnClose.setTypeface(Store.getTypeface());
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				new Handler().postDelayed(new Runnable() {

					public void run() {

						// The close runs after a 300 ms delay. It clears the pictures, hides the
						// keyboard from the phone field and then dismisses; the dismiss listener
						// clears the list once more.
						Main.attachedImages.clear();

						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edtPhone.getWindowToken(),
								0);

						dialog.dismiss();
					}
				}, 300);

			}
		});

		// create the dialog
		dialog.show();
		// The wrap-content size is applied to the window after show(), as in openTipDialog.
		dialog.getWindow().setAttributes(lp);

	}

	public void pickImage() {

		// The picker accepts any image type. Its result is delivered to Store's activity context,
		// which the cast requires to be a Main instance; any other activity makes the cast throw
		// ClassCastException.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		((Main) new Store().getActivityContext()).startActivityForResult(
				intent, SELECT_PICTURE);
	}

	/**
	 * Builds one ACTION_SEND_MULTIPLE intent with a single To and a single CC address, a subject,
	 * a body and imageUris as EXTRA_STREAM. An empty list means the mail has no attachments.
	 */
	public static void email(Context context, String emailTo, String emailCC,
			String subject, String melding, ArrayList<Uri> imageUris) {
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { emailTo });
		emailIntent.putExtra(android.content.Intent.EXTRA_CC,
				new String[] { emailCC });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, melding);
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

		// A chooser is shown so the user picks the mail app; the message is only sent from that
		// app, not by this method.
		context.startActivity(Intent.createChooser(emailIntent,
				"Send epost med.."));
	}
}
