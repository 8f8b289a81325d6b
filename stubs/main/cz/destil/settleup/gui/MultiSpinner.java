package cz.destil.settleup.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for outside code that no registry serves: a Spinner whose click opens a multi-choice
 * list and that shows the picked texts, or allText when none is picked.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
		DialogInterface.OnDismissListener {

	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected);
	}

	private List<String> items = new ArrayList<String>();
	private boolean[] selected = new boolean[0];
	private String allText;
	private MultiSpinnerListener listener;

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItems(List<String> items, String allText, MultiSpinnerListener listener, List<String> selectedValues) {
		this.items = items;
		this.allText = allText;
		this.listener = listener;
		selected = new boolean[items.size()];
		for (int i = 0; i < items.size(); i++) {
			selected[i] = selectedValues != null && selectedValues.contains(items.get(i));
		}
		showSelection();
	}

	public ArrayList<String> getSelectedItems() {
		ArrayList<String> picked = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			if (selected[i]) picked.add(items.get(i));
		}
		return picked;
	}

	@Override
	public boolean performClick() {
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this)
				.setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(this)
				.show();
		return true;
	}

	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selected[which] = isChecked;
	}

	public void onDismiss(DialogInterface dialog) {
		showSelection();
		listener.onItemsSelected(selected);
	}

	private void showSelection() {
		ArrayList<String> picked = getSelectedItems();
		String text = picked.isEmpty() ? allText : android.text.TextUtils.join(", ", picked);
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { text }));
	}
}
