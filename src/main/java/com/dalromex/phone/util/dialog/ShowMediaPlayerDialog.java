/*
 * Plays one recording from a path or URL inside an AlertDialog with a seek bar, and can be reused
 * for later recordings. PlayMedia inflates the view and builds the dialog only on first use, then
 * resets the player, sets the source, prepares it synchronously, starts it and launches a polling
 * thread. That thread posts message 1 every 20 ms while IsStop is false, and msgHandler moves the
 * seek bar to the player's position. closeDialog, reached from the close button or on playback
 * completion, stops and resets the player, dismisses the dialog and sets IsStop to end polling.
 */
package com.dalromex.phone.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.logic.RunnableManager.CallRunnable;
import com.dalromex.phone.logic.RunnableManager.RunnableInterface;

import java.io.IOException;

/**
 * 播放录音
 */
public class ShowMediaPlayerDialog {
    private android.app.AlertDialog.Builder builder;
    private android.app.AlertDialog dialog;
    private Context mContext;
    private SeekBar seekbar;
    /**
     * False while a dialog is open; the polling thread loops until closeDialog sets it back to
     * true.
     */
    private boolean IsStop;
    private View conView;
    /**
     * True while the user drags the seek bar, so SetProgress leaves the thumb alone.
     */
    private boolean isChanging;
    private MediaPlayer mediaPlayer;

    /**
     * 构造函数
     */
    public ShowMediaPlayerDialog(Context act) {
        mContext = act;
        mediaPlayer = new MediaPlayer();
        IsStop = true;
    }

    /**
     * 播放录音文件
     */
    public void PlayMedia(String phone, String time, String aFile) {
        // The view and its listener are created once and reused by later calls.
        if (conView == null) {
            conView = LayoutInflater.from(mContext).inflate(R.layout.dialog_seek_bar, null);
            seekbar = (SeekBar) conView.findViewById(R.id.seekbar);
            seekbar.setOnSeekBarChangeListener(new MySeekbar());
        }
        setText(R.id.txtPatient, "播放录音");
        setText(R.id.tv_phone, "电话：" + phone);
        setText(R.id.tv_time, "时间：" + time);
        seekbar.setProgress(0);
        if (dialog == null) {
            builder = new android.app.AlertDialog.Builder(mContext);
            builder.setView(conView);
            builder.setNegativeButton("关 闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    closeDialog();
                }
            });
            dialog = builder.create();
        }
        // If the source cannot be set, the dialog still opens and polling still starts, but
        // nothing plays and SetProgress does nothing.
        if (SetNetMp3(mediaPlayer, aFile)) {
            try {
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        closeDialog();
                    }
                });
                // Duration and getCurrentPosition are both in milliseconds, so progress maps
                // directly: a 90-second recording gives a max of 90000, and a position of 45000
                // puts the thumb halfway.
                seekbar.setMax(mediaPlayer.getDuration());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Not cancelable, so the dialog closes only through the button or completion, both of
        // which run closeDialog to stop the player and end polling.
        dialog.setCancelable(false);
        dialog.show();
        IsStop = false;
        // Each call starts a new polling thread.
        startTime();
    }

    /**
     * 启动自动切换进度条线程
     */
    private void startTime() {
        Thread thread = new Thread(new CallRunnable(null, new RunnableInterface() {
            @Override
            public void onRunableBack(Object obj) {
                while (!IsStop) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //发生消息给主线程处理，设置进度值
                    msgHandler.sendEmptyMessage(1);
                }
            }
        }));
        thread.start();
    }

    /**
     * 处理消息
     */
    protected Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SetProgress();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置当前播放进度到进度控件
     */
    private void SetProgress() {
        if (!isChanging && mediaPlayer.isPlaying()) {
            seekbar.setProgress(mediaPlayer.getCurrentPosition());
        }
    }

    /**
     * 关闭对话框
     */
    private void closeDialog() {
        // reset in finally returns the player to its idle state whether or not stop succeeded,
        // which leaves it ready for the next SetNetMp3.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.reset();
        }
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        IsStop = true;
    }

    /**
     * 设置字符串数据
     *
     * @param id       控件id
     * @param aCaption 值
     */
    private void setText(int id, String aCaption) {
        // Ids that are not found, or that are not text views, are ignored.
        View v = conView.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(aCaption);
        } else if (v instanceof EditText) {
            ((EditText) v).setText(aCaption);
        }
    }

    /**
     * 设置播放地址
     *
     * @param mp   播放器
     * @param aUrl 播放地址
     * @return 是否设置成功
     */
    public boolean SetNetMp3(MediaPlayer mp, String aUrl) {
        // reset comes first because setDataSource is allowed only in the idle state; true is
        // returned only when setDataSource did not throw.
        boolean ret = false;
        try {
            mp.reset();
            mp.setDataSource(aUrl);
            ret = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    class MySeekbar implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isChanging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Playback jumps to the released position, which is in milliseconds as set by setMax.
            mediaPlayer.seekTo(seekbar.getProgress());
            isChanging = false;
        }
    }
}
