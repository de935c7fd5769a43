/*
 * Rewrites an EditText's content into a digit mask after every edit and puts the cursor at the
 * end.
 */
package br.com.garnoren.tecnologia.ganhe.estrelas;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputMasks {
	
	// Puts the digits typed into the mask, each '#' standing for a digit, such as "###.###.###-##".
	public static TextWatcher create(final EditText field, final String mask) {
		return new TextWatcher() {
			// Set during the watcher's own setText, which fires afterTextChanged again; without it
			// the call would repeat without end.
			private boolean editing = false;
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable text) {
				if (editing) {
					return;
				}
				String digits = text.toString().replaceAll("[^0-9]", "");
				StringBuilder masked = new StringBuilder();
				// Stops when the mask or the digits run out, so "12345" with "###.###.###-##"
				// gives "123.45", and digits beyond the mask are dropped.
				for (int i = 0, next = 0; i < mask.length() && next < digits.length(); i++) {
					masked.append(mask.charAt(i) == '#' ? digits.charAt(next++) : mask.charAt(i));
				}
				editing = true;
				field.setText(masked);
				field.setSelection(masked.length());
				editing = false;
			}
		};
	}
}
