/*
 * Builds and shows a sign-up dialog whose button checks the form and then hands the email and
 * password to SPiDUser.signupWithCredentials. The result comes back later through SignupListener,
 * which shows a toast and closes the dialog on success. The fields dialog and context are set by
 * aapneSignUpDialog and read later by the click handlers and the listener, so that method must run
 * before anything else on the instance. Other buttons switch to LoginDialog, open TermsDialog or
 * close the dialog.
 */
package spid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import collection.Store;

import com.spid.android.sdk.listener.SPiDAuthorizationListener;
import com.spid.android.sdk.logger.SPiDLogger;
import com.spid.android.sdk.user.SPiDUser;

import no.obvazo.app.R;

public class SignUpDialog {

	/**
	 * Both fields are replaced on every aapneSignUpDialog call, and SignupListener reads them when
	 * its callback fires. A second call on the same instance therefore points an earlier pending
	 * signup's listener at the newer dialog.
	 */
	private Dialog dialog = null;
	private Context context;
	public static TextView txtTipsValgt;

	public void aapneSignUpDialog(Context mContext) {

		this.context = mContext;
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_signup);
		
		final CheckBox cbxAcceptTerms = (CheckBox) dialog.findViewById(R.id.cbxAcceptTerms);
		
		TextView termsLink = (TextView) dialog.findViewById(R.id.txtBrukervilkarr);
		termsLink.setText(Html.fromHtml(" <u>brukeravtalen</u>"));
		
		final EditText emailEditText = (EditText) dialog.findViewById(R.id.dialog_signup_edittext_username);

		Button signupButton = (Button) dialog.findViewById(R.id.dialog_signup_button_signup);
		signupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String email = emailEditText.getText().toString();
				EditText emailEditTextAgain = (EditText) dialog.findViewById(R.id.dialog_signup_edittext_username_again);
				String emailAgain = emailEditTextAgain.getText().toString();
				
				// The checks run in a fixed order: terms first, then matching addresses containing
				// '@', then empty fields. Two empty email boxes fail at the '@' check, so only an
				// empty password can reach the empty-field branch below.
				if(!cbxAcceptTerms.isChecked()) {
					Toast.makeText(context, "Du m\u00e5 akseptere brukeravtalen", Toast.LENGTH_LONG).show();
				}
				else if(!emailAgain.equals(email) || !email.contains("@")) {
					Toast.makeText(context, "Tast inn gyldige og like epostadresser", Toast.LENGTH_LONG).show();
				} else {
					EditText passwordEditText = (EditText) dialog.findViewById(R.id.dialog_signup_edittext_password);
					String password = passwordEditText.getText().toString();
					if ((email.equals("")) || (password.equals(""))) {
						SPiDLogger.log("Missing email and/or password");
						Toast.makeText(context, "Mangler epost og/eller passord",Toast.LENGTH_LONG).show();
					} else {
						SPiDLogger.log("Email: " + email);
						// The call returns before the outcome is known, so the dialog stays open
						// until SignupListener.onComplete dismisses it.
						SPiDUser.signupWithCredentials(email, password, new SignupListener());
					}
				}
			}
		});

		Button existingUserButton = (Button) dialog.findViewById(R.id.dialog_signup_button_existinguser);
		existingUserButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the login dialog opens, so the two are never shown
				// together.
				dialog.dismiss();
				LoginDialog loginDialog = new LoginDialog();
				loginDialog.openLoginDialog(context, false, null, null);
			}
		});

		Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) new Store()
						.getActivityContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden using the email field's window token before dismissing,
				// so it does not stay up after the dialog is gone.
				imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
				dialog.dismiss();

			}

		});
		
		termsLink.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				TermsDialog termsdialog = new TermsDialog();
				termsdialog.aapneTermsDialog(context);
			}
		});

		dialog.show();

	}

	/**
	 * On error only a toast is shown and the dialog stays open with its input intact, so the user
	 * can correct it and press sign up again.
	 */
	private class SignupListener implements SPiDAuthorizationListener {

		@Override
		public void onComplete() {
			
			Toast.makeText(context, "En epost er sendt til din epost-adresse", Toast.LENGTH_LONG).show();
			dialog.dismiss();

		}

		@Override
		public void onError(Exception exception) {
			Toast.makeText(context, "Registreringen feilet", Toast.LENGTH_LONG).show();
		}
	}

}
