/*
 * Rewrites the phone input with its normalized form whenever the text changes under upper-casing,
 * for example when it contains lowercase letters; all-digit input such as 612345678 is left alone.
 */
package app.ui.phonenumber;

import android.text.Editable;
import android.text.TextWatcher;

import app.common.StringUtils;

class PhoneTextWatcher implements TextWatcher {

    final PhoneNumberFragment fragment;

    PhoneTextWatcher(PhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String input = editable.toString();
        if ((editable.length() != 0) && (!input.equals(input.toUpperCase()))) {
            // Detached while rewriting, because setText would otherwise call afterTextChanged
            // again on this same watcher.
            fragment.phoneInput.removeTextChangedListener(this);
            fragment.phoneInput.setText(StringUtils.normalize(input));
            // Puts the cursor at the end of the rewritten text.
            fragment.phoneInput.setSelection(fragment.phoneInput.getText().length());
            fragment.phoneInput.addTextChangedListener(this);
        }
    }
}
