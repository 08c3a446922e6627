/*
 * Gives the pen and colour dialogs their shared state: the NoteParameter and the tag read from the
 * arguments in onCreate, plus a view field for subclasses to fill. When the dialog is dismissed,
 * it calls back the hosting activity if that activity implements OnFragmentInteractionListener.
 */
package beldevel.com.quicknoticeapp.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import beldevel.com.quicknoticeapp.NoteParameter;

/**
 * Base of the pen and colour dialogs. param is the caller's NoteParameter from the arguments
 * ("key"), so what a dialog writes into it reaches the activity; when the dialog is closed, the
 * activity is told with the tag from "herkunft".
 */
public class FragmentDialogBase extends DialogFragment {

    protected View theView = null;
    protected NoteParameter param = null;
    protected String herkunft = "";

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param = (NoteParameter) getArguments().getSerializable("key");
            // Bundle.getString returns null for a missing "herkunft", replacing the "" default, so
            // the listener can receive null.
            herkunft = getArguments().getString("herkunft");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // instanceof is false for a null activity, so a dismissal after the fragment has detached
        // calls nobody.
        if (activity instanceof OnFragmentInteractionListener)
            ((OnFragmentInteractionListener) activity).onFragmentInteraction(herkunft);
    }
}
