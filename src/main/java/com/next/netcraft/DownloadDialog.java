/*
 * A dialog that cannot be cancelled shows download progress as a bar and a percentage title. It
 * has two buttons that both close it, and the cancel button also pauses the DownloadManager passed
 * in. Callers push progress as a fraction through setUpdateProgress and can lock both buttons
 * through setButtonEnable.
 */
package com.next.netcraft;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.next.netcraft.download.DownloadManager;

public class DownloadDialog extends Dialog implements View.OnClickListener {

    private DownloadManager mDownloadManager;
    private ProgressBar mProgressBar;
    private TextView mTitle;

    public DownloadDialog(Context context, DownloadManager downloadManager) {
        super(context, R.style.style_of_dialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_upgrade_layout, null);
        setContentView(view);

        mDownloadManager = downloadManager;

        // The back key and outside taps cannot close the dialog, so only the two buttons dismiss
        // it.
        setCancelable(false);

        view.findViewById(R.id.yy_id_update_hidden).setOnClickListener(this);
        view.findViewById(R.id.yy_id_update_cancel).setOnClickListener(this);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_progressbar);
        mTitle = (TextView) view.findViewById(R.id.id_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yy_id_update_cancel:
                //取消任务
                mDownloadManager.pause();
                dismiss();
                break;
            case R.id.yy_id_update_hidden:
            default:
                dismiss();
                break;
        }
    }

    /**
     * Dialog.findViewById searches the content view set in the constructor, so this works only
     * after construction.
     */
    public void setButtonEnable(boolean able) {
        findViewById(R.id.yy_id_update_hidden).setEnabled(able);
        findViewById(R.id.yy_id_update_cancel).setEnabled(able);
    }

    /**
     * Progress is scaled by 100 and truncated, so 0.456 sets the bar to 45 and the title ends in
     * "45%".
     */
    public void setUpdateProgress(float progress) {
        mProgressBar.setProgress((int) (progress * 100));

        String display = getContext().getString(R.string.download_progress) + (int) (progress * 100) + "%";
        mTitle.setText(display);
    }
}
