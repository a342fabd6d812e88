package pay.winner.cn.paylibrary.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Splits input into groups of four separated by spaces, e.g. "6222021234567" becomes "6222 0212
 * 3456 7".
 */
public class SpacingTextWatcher implements TextWatcher {

	private EditText editText;

	private int previousLength = 0;

	private int currentLength = 0;

	private boolean isFormatting = false;

	private int selectionPos = 0;

	private char[] formattedChars;

	private StringBuffer digitBuffer = new StringBuffer();

	private int spaceCount = 0;

	private LengthChangeListener lengthListener;

	public interface LengthChangeListener {
		/**
		 * Notifies the listener that {@link TextWatcher#onTextChanged onTextChanged} method has been called
		 * 
		 * @param length
		 *            length of the current string in the {@code EditText}
		 * @see TextWatcher#onTextChanged
		 */
		void onLengthChanged(int length);
	}

	public SpacingTextWatcher(EditText editText, LengthChangeListener lengthChangeListener) {
		this.editText = editText;
		this.lengthListener = lengthChangeListener;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		currentLength = s.length();

		lengthListener.onLengthChanged(currentLength);
		digitBuffer.append(s.toString());

		// The setText in afterTextChanged re-enters here with isFormatting true. Resetting it and
		// returning stops the reformat from recursing.
		if (currentLength == previousLength || currentLength <= 3 || isFormatting) {
			isFormatting = false;
			return;
		}
		isFormatting = true;

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousLength = s.length();
		// Starts each edit with an empty buffer and counts the old spaces.
		if (digitBuffer.length() > 0)
			digitBuffer.delete(0, digitBuffer.length());

		spaceCount = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ')
				spaceCount++;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (isFormatting) {
			selectionPos = editText.getSelectionEnd();
			// Remove spacing char
			int index = 0;
			while (index < digitBuffer.length()) {
				if (digitBuffer.charAt(index) == ' ') {
					digitBuffer.deleteCharAt(index);
					continue;
				}
				index++;
			}
			// Insert char where needed.
			int spaceAddedCount = 0;
			for (int i = 0; i < digitBuffer.length(); i++) {
				// Indexes are in the spaced string. Nothing is inserted past index 19, so digits
				// after the sixteenth stay in one group.
				if (i == 4 || i == 9 || i == 14 || i == 19) {

					spaceAddedCount++;
					digitBuffer.insert(i, ' ');
				}
			}

			// Keeps the cursor after the same number of non-space chars, e.g. "1234" to "12345"
			// adds one space, so the cursor goes from 5 to 6.
			int charsBefore = 0;
			for (int i = 0; i < selectionPos && i < s.length(); i++) {
				if (s.charAt(i) != ' ')
					charsBefore++;
			}
			int pos = 0;
			while (pos < digitBuffer.length() && charsBefore > 0) {
				if (digitBuffer.charAt(pos) != ' ')
					charsBefore--;
				pos++;
			}
			selectionPos = pos;

			formattedChars = new char[digitBuffer.length()];
			digitBuffer.getChars(0, digitBuffer.length(), formattedChars, 0);
			String result = digitBuffer.toString();

			// Keeps the cursor inside the new text, e.g. after a deletion shortens it.
			if (selectionPos > result.length()) {
				selectionPos = result.length();
			} else if (selectionPos < 0) {
				selectionPos = 0;
			}
			editText.setText(result);
			Selection.setSelection(editText.getText(), selectionPos);
			isFormatting = false;
		}
	}
}
