/*
 * Plays a help video bundled in the app's assets inside a full-screen overlay window laid over the
 * native activity, then reports to NCNativeActivity whether it was watched to the end.
 * playHelpMedia builds a new MediaPlayer, SurfaceView and inflated layout, opens the asset and
 * prepares it asynchronously. onPrepared starts playback, and SurfaceCallback attaches the player
 * to the surface once it exists. A non-empty fileName marks an open session: pausePlayback and
 * resumePlayback tear down and rebuild the player and window while keeping it, and closeUi clears
 * it. Touches on the close, confirm and reward buttons switch between the two dialogs and lead to
 * closeUi.
 */
package com.next.netcraft.util;

import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.next.netcraft.NCNativeActivity;
import com.next.netcraft.R;

/**
 * One instance acts as the completion, error and prepared listener of every player it creates and
 * as the touch listener of all five buttons, so onTouch tells the buttons apart by identity.
 */
public class HelpMediaPlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener,View.OnTouchListener {
    private MediaPlayer mediaPlayer = null;
    private WindowManager windowManager;
    private RelativeLayout mediaLayout;
    private RelativeLayout mediaContentLayout;
    private SurfaceView surfaceView;
    /**
     * Set true only in onCompletion and false at the start of playHelpMedia and in onError;
     * closeUi passes it on as the watched-to-the-end result.
     */
    private boolean playCompleted = false;
    private SurfaceCallback surfaceCallback;
    private Button closeButton;
    private RelativeLayout closeConfirmLayout;
    private ImageView closeConfirmBg;
    private TextView rewardText;
    private TextView leftTimeText;
    private Button confirmContinueButton;
    private Button confirmOkButton;

    private RelativeLayout knownLayout;
    private ImageView knownBg;
    private TextView knownRewardText;
    private Button knownOkButton;

    private AssetFileDescriptor assetFd;

    /**
     * Playback position in milliseconds, saved by pausePlayback and sought to by onPrepared when
     * seekOnPrepare is set.
     */
    private int position = 0;
    /**
     * Length in milliseconds read in onPrepared; the close branch of onTouch uses it to show the
     * remaining time.
     */
    private int duration;
    private String reward = "";
    private String fileName = "";
    /**
     * While true, onError leaves the window open so a paused session can still be resumed.
     */
    private boolean paused = false;
    /**
     * False for a fresh play so the video starts at zero, true after resumePlayback so onPrepared
     * restores position.
     */
    private boolean seekOnPrepare = false;

    private NCNativeActivity activity;

    public HelpMediaPlayer(){ }
    public HelpMediaPlayer(NCNativeActivity activity){
        this.activity = activity;
        this.windowManager = this.activity.getWindowManager();
    }
    /**
     * Runs on the UI thread because the overlay window is removed there. The player is stopped and
     * released before its asset descriptor is closed; a player in the error or idle state cannot
     * stop, and is released all the same. Clearing fileName lets playHelpMedia accept a new video.
     */
    private void closeUi(){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("NetCraft", "PlayHelpMediaUtil::closeUi");

                try {
                    try {
                        mediaPlayer.stop();
                    } catch (IllegalStateException e) {
                        // after an error, or before the video was prepared
                    }
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    if (assetFd != null) {
                        assetFd.close();
                    }
                    windowManager.removeViewImmediate(mediaLayout);
                    mediaLayout = null;
                    fileName = "";

                    NCNativeActivity.endPlayHelpMedia(playCompleted);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * surfaceView must be created before this runs, since it goes inside media_content before the
     * whole layout is added as a full-size window. FLAG_NOT_FOCUSABLE keeps key input with the
     * window behind.
     */
    private void addMediaView(){
        mediaLayout = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.media,null);
        closeButton = (Button)mediaLayout.findViewById(R.id.close);
        closeButton.setOnTouchListener(this);

        mediaContentLayout = (RelativeLayout)mediaLayout.findViewById(R.id.media_content);
        mediaContentLayout.addView(surfaceView);

        WindowManager.LayoutParams mediaparams = new WindowManager.LayoutParams();

        mediaparams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mediaparams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mediaparams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mediaparams.format = PixelFormat.RGBA_8888;

        windowManager.addView(mediaLayout,mediaparams);
    }
    /**
     * Must follow addMediaView because every lookup searches mediaLayout; the dialog stays hidden
     * until the close button is released.
     */
    private void initConfirmViews(){
        closeConfirmLayout = (RelativeLayout)mediaLayout.findViewById(R.id.close_confirm);
        closeConfirmLayout.setVisibility(View.GONE);

        closeConfirmBg = (ImageView)mediaLayout.findViewById(R.id.close_confirm_bg);

        rewardText = (TextView)mediaLayout.findViewById(R.id.media_reward);
        leftTimeText = (TextView)mediaLayout.findViewById(R.id.media_left_time);
        confirmOkButton = (Button)mediaLayout.findViewById(R.id.close_confirm_ok);
        confirmContinueButton = (Button)mediaLayout.findViewById(R.id.close_confirm_continue);

        String rewardString = "观看完视频教学有" + this.reward + "的奖励！";
        rewardText.setText(rewardString);

        confirmOkButton.setOnTouchListener(this);
        confirmContinueButton.setOnTouchListener(this);
    }
    /**
     * Hidden until onCompletion shows it; its OK button closes with playCompleted still true.
     */
    private void initKnownViews(){
        knownLayout = (RelativeLayout)mediaLayout.findViewById(R.id.media_known);
        knownLayout.setVisibility(View.GONE);

        knownBg = (ImageView)mediaLayout.findViewById(R.id.media_known_bg);
        knownRewardText = (TextView)mediaLayout.findViewById(R.id.media_known_reward);
        knownOkButton = (Button)mediaLayout.findViewById(R.id.media_known_ok);

        knownOkButton.setOnTouchListener(this);

        String rewardString = "您获得了奖励：" + this.reward;
        knownRewardText.setText(rewardString);
    }
    /**
     * Releases the player and removes the window but keeps fileName, so resumePlayback can rebuild
     * the same video. paused is set first so an error callback during teardown does not close the
     * session.
     */
    public void pausePlayback(){
        try {
            this.paused = true;
            if (!this.fileName.isEmpty()) {
                // Read before stop and release, while the player can still report its position.
                this.position = this.mediaPlayer.getCurrentPosition();
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.assetFd.close();
                this.windowManager.removeViewImmediate(mediaLayout);
            }
        }catch (Exception e){
            e.printStackTrace();
            closeUi();
        }
    }
    /**
     * Starts a session only when none is open; fileName and reward stay stored for resumePlayback.
     */
    public void playHelpMedia(String fileName,String reward){
        Log.d("NetCraft","playHelpMedia play:" + fileName);
        try {
            // A session that is open, paused or not, makes this call do nothing.
            if(!this.fileName.isEmpty()){
                return;
            }
            this.playCompleted = false;
            this.fileName = fileName;
            this.reward = reward;
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnPreparedListener(this);

            this.surfaceView = new SurfaceView(this.activity);
            this.surfaceCallback = new SurfaceCallback();
            this.surfaceView.getHolder().addCallback(this.surfaceCallback);

            this.addMediaView();
            this.initConfirmViews();
            this.initKnownViews();
            // A fresh play starts from the beginning; resumePlayback sets this to true instead.
            this.seekOnPrepare = false;

            this.mediaPlayer.reset();
            // openFd reads only assets stored uncompressed in the package; a compressed file
            // throws here and the catch ends the session through closeUi.
            this.assetFd = this.activity.getAssets().openFd("netcraft/res/help_media/" + this.fileName);
            this.mediaPlayer.setDataSource(this.assetFd.getFileDescriptor(), this.assetFd.getStartOffset(), this.assetFd.getLength());
            // Returns at once; playback begins in onPrepared.
            this.mediaPlayer.prepareAsync();

        }catch (Exception e){
            e.printStackTrace();
            closeUi();
        }
    }
    /**
     * Rebuilds the player, surface and window just as playHelpMedia does, reusing the stored
     * fileName and reward, and does nothing when no session is open. Both dialogs come back
     * hidden.
     */
    public void resumePlayback(){
        try {
            this.paused = false;
            if (!this.fileName.isEmpty()) {
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setOnCompletionListener(this);
                this.mediaPlayer.setOnErrorListener(this);
                this.mediaPlayer.setOnPreparedListener(this);

                this.surfaceView = new SurfaceView(this.activity);
                this.surfaceCallback = new SurfaceCallback();
                this.surfaceView.getHolder().addCallback(this.surfaceCallback);

                this.addMediaView();
                this.initConfirmViews();
                this.initKnownViews();
                // Makes onPrepared seek to the position saved by pausePlayback before starting.
                this.seekOnPrepare = true;

                this.mediaPlayer.reset();
                this.assetFd = this.activity.getAssets().openFd("netcraft/res/help_media/" + fileName);
                this.mediaPlayer.setDataSource(this.assetFd.getFileDescriptor(), this.assetFd.getStartOffset(), this.assetFd.getLength());
                this.mediaPlayer.prepareAsync();
            }
        }catch (Exception e){
            e.printStackTrace();
            closeUi();
        }

    }
    /**
     * Connects mediaPlayer to the surface when the surface appears or changes size; a new callback
     * is made together with each new SurfaceView.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback{

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
            Log.d("YYSurfaceCallback","surfaceChanged(" + width + "," + height + ")");
            HelpMediaPlayer.this.mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("YYSurfaceCallback","surfaceCreated");
            HelpMediaPlayer.this.mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("YYSurfaceCallback","surfaceDestroyed ");
            // Detaches from the holder of the current surfaceView, which is the one just destroyed
            // unless a newer surface has been built since.
            HelpMediaPlayer.this.surfaceView.getHolder().removeCallback(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("NetCraft","PlayHelpMediaUtil::onCompletion");
        this.playCompleted = true;
        // Shows the reward dialog; the window stays open until its OK button is released.
        this.knownLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d("NetCraft","PlayHelpMediaUtil::onError");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        this.playCompleted = false;
        if(!this.paused){
            closeUi();
        }
        return true;
    }
    @Override
    public void onPrepared(MediaPlayer player) {
        Log.d("NetCraft","PlayHelpMediaUtil::onPrepared");
        // The player may already have been released by closeUi or pausePlayback before preparation
        // finishes.
        if(this.mediaPlayer != null) {
            this.duration = this.mediaPlayer.getDuration();
            if(this.seekOnPrepare){
                // The seek is issued before start, so a resumed video goes on from the saved
                // point.
                this.mediaPlayer.seekTo(this.position);
            }
            this.mediaPlayer.start();
        }
    }
    /**
     * ACTION_DOWN swaps in a pressed image and ACTION_UP performs the action. Returning true
     * consumes every touch on these buttons, and exceptions are only logged.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try{
            if(v == this.confirmOkButton){
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.closeConfirmBg.setImageResource(R.drawable.media_confirm_ok);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    this.closeConfirmBg.setImageResource(R.drawable.media_confirm_normal);
                    this.closeUi();
                }
            }else if(v == this.confirmContinueButton){
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    this.closeConfirmBg.setImageResource(R.drawable.media_confirm_continue);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    // Resumes the player that the close branch paused when it opened this dialog.
                    this.mediaPlayer.start();
                    this.closeConfirmLayout.setVisibility(View.GONE);
                    this.closeConfirmBg.setImageResource(R.drawable.media_confirm_normal);
                }
            }else if(v == this.closeButton){
                // The close button does nothing while either dialog is showing.
                if(this.closeConfirmLayout.getVisibility() == View.GONE
                        && this.knownLayout.getVisibility() == View.GONE)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        this.closeButton.setBackgroundResource(R.drawable.media_close_pressed);
                    }else if(event.getAction() == MotionEvent.ACTION_UP){
                        this.closeButton.setBackgroundResource(R.drawable.media_close_normal);

                        this.closeConfirmLayout.setVisibility(View.VISIBLE);
                        this.closeConfirmBg.setImageResource(R.drawable.media_confirm_normal);

                        // Integer division truncates: duration 65400 at position 3200 gives 62200
                        // / 1000 = 62 seconds.
                        long leftTime = (this.duration - this.mediaPlayer.getCurrentPosition()) / 1000;
                        // Clamped so the dialog never shows zero seconds left.
                        if(leftTime < 1){
                            leftTime = 1;
                        }

                        String leftTimeString;
                        // Pads single digits, so 7 seconds is shown as 07s.
                        if(leftTime < 10){
                            leftTimeString = "视频剩余时间：0" + leftTime + "s";
                        }else{
                            leftTimeString = "视频剩余时间：" + leftTime + "s";
                        }
                        this.leftTimeText.setText(leftTimeString);

                        // pause is only called on a playing player, since the player may have
                        // paused already or stopped.
                        if(this.mediaPlayer.isPlaying()) {
                            this.mediaPlayer.pause();
                        }
                    }
                }
            }else if(v == this.knownOkButton){
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    this.knownBg.setImageResource(R.drawable.media_known_pressed);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    this.closeUi();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }
}
