package app.screens.alternativephone;

import android.text.Editable;
import android.text.TextWatcher;

import app.common.StringUtils;

/**
 * Re-sets the phone input through StringUtils.normalize whenever its text is not all uppercase
 *
 */
class UpperCaseTextWatcher implements TextWatcher {
    /**
     * The fragment whose phoneInput this watcher rewrites.
     */
    final AlternativePhoneBaseFragment fragment;

    UpperCaseTextWatcher(AlternativePhoneBaseFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text and text that uppercasing would not change are left alone. Only then is the
        // field rewritten.
        String input = s.toString();

        //To avoid being in an infinite lopp,
        // check if there is some difference between the original input and its uppercase form
        // If they are the same, the string has already been modifyed and nothing is done
        if (s.length() != 0 && !input.equals(input.toUpperCase())) {
            // avoid triggering this listener again
            fragment.phoneInput.removeTextChangedListener(this);

            //set the input text modified 
            fragment.phoneInput.setText(StringUtils.normalize(input));
            //change the cursor position
            fragment.phoneInput.setSelection(fragment.phoneInput.getText().length());

            // Re-added after setText and setSelection, so later edits are checked again. The
            // cursor ends after the last character: for 5 characters, at position 5.
            fragment.phoneInput.addTextChangedListener(this);
        }
    }
}
