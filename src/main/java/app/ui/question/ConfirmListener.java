package app.ui.question;

import android.content.DialogInterface;

import app.ui.navigation.FragmentNavigator;

/**
 * Confirm action of the symptoms dialog. It opens the personal data screen.
 */
class ConfirmListener
    implements DialogInterface.OnClickListener
{

    final Question1Base question;

    ConfirmListener(Question1Base wrappedQuestion) {
        question = wrappedQuestion;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FragmentNavigator.openPersonalDataScreen(question.getActivity());
    }

}
