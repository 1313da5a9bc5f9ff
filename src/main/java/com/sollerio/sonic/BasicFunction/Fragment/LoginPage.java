/*
 * A square dialog that collects an account and password and hands them to a listener set by the
 * caller. onViewCreated wires the OK and cancel buttons: OK reads both EditTexts from the
 * fragment's view at click time and passes their text on, cancel calls the cancel listener, and
 * both dismiss the dialog whether or not a listener is set. onResume sizes the dialog from the
 * screen height.
 */
package com.sollerio.sonic.BasicFunction.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sollerio.sonic.R;

public class LoginPage extends DialogFragment {

    public interface OnLoginSentListener{
        public void OnLoginSent(String account,String password);
    }

    public interface OnLoginCancelListener{
        public void OnLoginCancel();
    }

    private OnLoginSentListener onLoginSentListener;
    private OnLoginCancelListener onLoginCancelListener;

    public void setOnLoginSentListener(OnLoginSentListener listener){
        onLoginSentListener = listener;
    }

    public void setOnLoginCancelListener(OnLoginCancelListener listener){
        onLoginCancelListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,0);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The side is half the screen height in pixels, e.g. 1920 gives a 960 by 960 dialog.
        int size = displayMetrics.heightPixels/2;

        getDialog().getWindow().setLayout(size,size);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.Login_ok).setOnClickListener(okClick);
        view.findViewById(R.id.Login_cancel).setOnClickListener(cancelClick);
    }


    /**
     * Fields are read when clicked, not kept, so the text sent is what is on screen at that
     * moment; empty strings are passed as they are.
     */
    private View.OnClickListener okClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View view = LoginPage.this.getView();
            EditText account = view.findViewById(R.id.Login_Account);
            EditText password = view.findViewById(R.id.Login_Password);

            if(onLoginSentListener != null){
                onLoginSentListener.OnLoginSent(account.getText().toString(),password.getText().toString());
            }

            dismiss();
        }
    };

    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel reports nothing about the typed text; only the listener's callback runs
            // before dismissing.
            if(onLoginCancelListener != null){
                onLoginCancelListener.OnLoginCancel();
            }
            dismiss();
        }
    };
}
