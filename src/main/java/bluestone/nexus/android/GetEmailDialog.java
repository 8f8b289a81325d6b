package bluestone.nexus.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

public abstract class GetEmailDialog extends AlertDialog.Builder implements
		DialogInterface.OnClickListener {

	private final EditText input;
	private String currentEmail;

	public GetEmailDialog(Context context, int title, int message,
			String currentemail) {
		super(context);
		setTitle(title);
		setMessage(message);
		currentEmail = currentemail;
		this.input = new EditText(context);
		this.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		this.input.requestFocus();
		setView(this.input);
		setPositiveButton(R.string.ok, this);
		setNeutralButton(R.string.clear, this);
		setNegativeButton(R.string.cancel, this);
	}

	public void onCancelClicked(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == AlertDialog.BUTTON_POSITIVE) {
			if (onOkClicked(this.input.getText().toString())) {

				if (this.input.getText().toString().equals(currentEmail)) {
					MainApp.isValidEmail = true;
				}
				dialog.dismiss();
			}
		} else if (which == AlertDialog.BUTTON_NEUTRAL) {
			this.input.setText("");
			onOkClicked("");
		} else {
			onCancelClicked(dialog);
		}
	}

	public abstract boolean onOkClicked(String email);
}
