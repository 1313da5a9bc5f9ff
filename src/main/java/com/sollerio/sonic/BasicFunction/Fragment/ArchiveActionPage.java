/*
 * A bottom-style dialog of archive actions: the caller supplies, as the "VisibleRes" integer-list
 * argument, the ids of the buttons to show, and sets a listener that receives one of the
 * ARCHIVE_ACTION_ codes. onCreate reads the argument, onViewCreated wires the four buttons to
 * onClick and shows the listed ones, and onResume stretches the dialog to full width. Each click
 * dismisses the dialog.
 */
package com.sollerio.sonic.BasicFunction.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollerio.sonic.R;

import java.util.ArrayList;

public class ArchiveActionPage extends DialogFragment implements View.OnClickListener{

    /**
     * Codes passed to onArchiveActionSelect, one per action button.
     */
    public static final int ARCHIVE_ACTION_ADD_FAVORITE    = 0;
    public static final int ARCHIVE_ACTION_REMOVE_FAVORITE = 1;
    public static final int ARCHIVE_ACTION_DELETE_FILE     = 2;

    public interface OnArchiveActionSelectListener{
        public void onArchiveActionSelect(int actionType);
    }

    private OnArchiveActionSelectListener onArchiveActionSelectListener;

    public void setOnArchiveActionSelectListener(OnArchiveActionSelectListener listener){
        onArchiveActionSelectListener = listener;
    }

    /**
     * Only views named here are made visible; the others keep their layout visibility. Arguments
     * with this key must be set before the fragment is created.
     */
    private ArrayList<Integer> visibleRes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
        visibleRes = getArguments().getIntegerArrayList("VisibleRes");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_archive_action, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ArchiveAction_add_Favorite).setOnClickListener(this);
        view.findViewById(R.id.ArchiveAction_remove_Favorite).setOnClickListener(this);
        view.findViewById(R.id.ArchiveAction_delete_File).setOnClickListener(this);
        view.findViewById(R.id.ArchiveAction_cancel).setOnClickListener(this);

        for(int res : visibleRes){
            view.findViewById(res).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        DisplayMetrics displayMetrics = new DisplayMetrics();

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Full screen width with height wrapping the content; skipped while the dialog has no
            // window.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
       // Cancel has no case and only dismisses, and with no listener set every button just
       // dismisses.
       if(onArchiveActionSelectListener != null){
           switch (v.getId()){
               case R.id.ArchiveAction_add_Favorite:
                   onArchiveActionSelectListener.onArchiveActionSelect(ARCHIVE_ACTION_ADD_FAVORITE);
                   break;
               case R.id.ArchiveAction_remove_Favorite:
                   onArchiveActionSelectListener.onArchiveActionSelect(ARCHIVE_ACTION_REMOVE_FAVORITE);
                   break;
               case R.id.ArchiveAction_delete_File:
                   onArchiveActionSelectListener.onArchiveActionSelect(ARCHIVE_ACTION_DELETE_FILE);
                   break;
           }
       }
        dismiss();
    }
}
