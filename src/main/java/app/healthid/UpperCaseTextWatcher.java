/*
 * Keeps the health id field upper case while the user types, rewriting the text through the
 * fragment's healthIdInput.
 */
package app.healthid;

import android.text.Editable;
import android.text.TextWatcher;

import app.common.StringUtils;

class UpperCaseTextWatcher implements TextWatcher {
    private final HealthIdFragment fragment;

    public UpperCaseTextWatcher(HealthIdFragment fragment) {
        this.fragment = fragment;
    }

    public void afterTextChanged(Editable editable) {
        String str = editable.toString();
        // Only non-empty text that changes under toUpperCase is rewritten: "ab" differs from "AB"
        // and triggers a rewrite, while "AB12" equals its upper case and is left alone; after a
        // rewrite the cursor moves to the end of the new text.
        if (editable.length() != 0 && !str.equals(str.toUpperCase())) {
            // Detach while rewriting the text so this watcher is not triggered again
            fragment.healthIdInput.removeTextChangedListener(this);
            fragment.healthIdInput.setText(StringUtils.normalize(str.toUpperCase()).trim());
            fragment.healthIdInput.setSelection(fragment.healthIdInput.getText().length());
            fragment.healthIdInput.addTextChangedListener(this);
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

}
