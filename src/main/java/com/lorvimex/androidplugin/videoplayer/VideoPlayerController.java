/*
 * Plays a raw video resource in a VideoView. The resource is named by the "videoName" extra of the
 * given activity's intent. startVideoPlayerIntent launches VideoPlayerActivity with that extra,
 * and that activity builds its own controller to call setInitVideoView and then playVideo. The
 * hasInit flag guards init and setInitVideoView, so only the first of them has an effect. The
 * position field links resume to the prepared listener: zero starts playback, and any other value
 * seeks there and stays paused.
 */
package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerController {
    private VideoView myVideoView;
    private ProgressDialog progressDialog;
    /**
     * Playback offset in milliseconds, set only by resume.
     */
    private int position = 0;
    private MediaController mediaControls;

    /**
     * Set by init or setInitVideoView, so a later setInitVideoView on the same instance does not
     * change the view; setVideoView does.
     */
    private boolean hasInit = false;
    private Activity activity;
    private int currentUrlId;

    public VideoPlayerController(Activity activity) {
        this.activity = activity;
    }
    public void startVideoPlayerIntent(String url) {
        Intent intent = new Intent(this.activity, VideoPlayerActivity.class);
        // Add the video url into the intent extras
        intent.putExtra("videoName", url);
        // start the intent
        this.activity.startActivity(intent);
    }
    public void init() {
        if (!this.hasInit) {
            this.hasInit = true;

            if (this.mediaControls == null) {
                // Create media controls
                this.mediaControls = new MediaController(this.activity);
            }
        }
    }

    /**
     * Here the MediaController is built from the activity argument, while init builds it from the
     * stored field.
     */
    public void setInitVideoView(VideoView myVideoView,Activity activity) {
        if (!this.hasInit) {
            this.hasInit = true;

            if (this.mediaControls == null) {
                // Create media controls
                this.mediaControls = new MediaController(activity);
            }

            this.myVideoView=myVideoView;

        }

    }

    /**
     * Set the video view used for playback
     */
    public void setVideoView(VideoView myVideoView) {
        this.myVideoView=myVideoView;

    }

    public void setVideoViewAndPlay(Dialog dialog) {
        this.playVideo();

    }
    public void  playVideo() {

        // The dialog cannot be cancelled and stays up until onPrepared dismisses it.
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setTitle("Loading Video");
        this.progressDialog.setMessage("please wait...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();


        // If no view is set, the call throws NullPointerException, which is caught here; the null
        // check below then skips playback.
        try {
            this.myVideoView.setMediaController(this.mediaControls);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.myVideoView != null) {
            // The "videoName" extra names a raw resource, e.g. "kitkat" plays res/raw/kitkat.
            String videoName = this.activity.getIntent().getStringExtra("videoName");
            // getIdentifier returns 0 when no raw resource has that name.
            this.currentUrlId = this.activity.getResources().getIdentifier(videoName, "raw", this.activity.getPackageName());
            this.myVideoView.setVideoURI(Uri.parse("android.resource://" + this.activity.getPackageName() + "/" + this.currentUrlId));
            this.myVideoView.requestFocus();
            this.myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    progressDialog.dismiss();
                    // Seeks before starting, so a restored position takes effect; 0 means the
                    // beginning.
                    myVideoView.seekTo(position);
                    // A nonzero position comes only from resume, so restored playback waits paused
                    // at that point for the user.
                    if (position == 0) {
                        myVideoView.start();
                    } else {
                        // pause the video in case if its not playing
                        myVideoView.pause();
                    }
                }
            });
        }
    }


    public void pause(Bundle savedInstanceState) {
        if (this.myVideoView != null) {
            // Stores the position in milliseconds under the same "Position" key that resume reads.
            savedInstanceState.putInt("Position", this.myVideoView.getCurrentPosition());

            this.myVideoView.pause();
        }
    }


    public void resume(Bundle savedInstanceState) {
        if (this.myVideoView != null) {
            // Restore saved position.
            this.position = savedInstanceState.getInt("Position");
            this.myVideoView.seekTo(position);
        }
    }


}
