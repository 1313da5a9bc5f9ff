/*
 * Shows one Block in a dialog without a title bar and offers to delete it. The Block comes from
 * the arguments under "Block" and is read once in onCreate. Once the layout is inflated, its
 * title, height and width fill two text views. The delete button hands that same Block to the
 * registered listener and then closes the dialog.
 */
package com.sollerio.sonic.CustomizeFunction.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollerio.sonic.CustomizeFunction.block.Block;
import com.sollerio.sonic.R;

public class BlockInfoPage extends DialogFragment {
    /**
     * This is a plain field and is not kept in the arguments, so a re-created dialog has a null
     * listener until the caller sets it again; delete then only dismisses.
     */
    private OnBlockDeleteListener onBlockDeleteListener;

    public void setOnBlockDeleteListener(OnBlockDeleteListener onBlockDeleteListener) {
        this.onBlockDeleteListener = onBlockDeleteListener;
    }

    private Block block;

    public BlockInfoPage() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The arguments must carry a Block under "Block" before the dialog is created, because
        // onViewCreated reads block without a null check.
        block = (Block) getArguments().getSerializable("Block");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blockinfo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The title view shows only the title, and the content view shows the title, height and
        // width on separate lines; for example, a Block titled Base, 720 high and 600 wide reads
        // "Base\n720\n600".
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.BlockInfo_tv_title)).setText(block.getTitle());
        ((TextView) view.findViewById(R.id.BlockInfo_tv_content)).setText(block.getTitle() + "\n" + block.getHeight() + "\n" + block.getWidth());

        view.findViewById(R.id.BlockInfo_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.BlockInfo_btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before dismiss, so it receives the Block while the dialog
                // is still open; with no listener set, the button only closes the dialog.
                if (onBlockDeleteListener != null) {
                    onBlockDeleteListener.OnBlockDelete(block);
                }
                dismiss();
            }
        });

    }

    public interface OnBlockDeleteListener {
        void OnBlockDelete(Block block);
    }
}
