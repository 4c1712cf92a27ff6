/*
 * Builds a black vertical layout in code with a title, a close button and a VideoView, then passes
 * the VideoView to a VideoPlayerController that starts playback at once. The controller reads the
 * "videoName" extra from this activity's intent, which startVideoPlayerIntent provides. When state
 * is saved, the controller stores the playback position in the Bundle and pauses. When state is
 * restored, it seeks back to that position.
 */
package com.lorvimex.androidplugin.videoplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvimex.androidplugin.utils.Utils;

public class VideoPlayerActivity extends Activity {

	private VideoView videoView;
	private LinearLayout linLayout;
	private LayoutParams videoViewLp;
	private Utils utils;
	private VideoPlayerController videoPlayerController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CreateLayout();
	}
	
	private void CreateLayout() {
		
		linLayout = new LinearLayout(this);
		linLayout.setBackgroundColor(Color.BLACK);
		linLayout.setOrientation(LinearLayout.VERTICAL);

		// FILL_PARENT in both directions makes the vertical layout cover the whole window.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		setContentView(linLayout, lp);

		// Layout for the title text
		LayoutParams lpTopBar1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTopBar1.gravity = Gravity.CENTER_HORIZONTAL;
		
		TextView mTextView = new TextView(this);
		mTextView.setText("TestProgramaticLayout");
		mTextView.setLayoutParams(lpTopBar1);

		// Add the textview
		linLayout.addView(mTextView);

		// Create a second top bar
		LayoutParams lpTopBar = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// END gravity pushes the close button to the trailing edge, below the centered title.
		lpTopBar.gravity = Gravity.END;
		lpTopBar.setMargins(0, 0, 0, 0);

		// Add close button
		Button b = new Button(this);
		// These minimum sizes are in pixels, not dp.
		b.setMinHeight(48);
		b.setMinimumWidth(64);
		b.setPadding(0, 0, 0, 0);
		b.setText("CloseMe");
		b.setTextColor(Color.WHITE);
		b.setTextSize(15);
		linLayout.addView(b, lpTopBar);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoPlayerActivity.this.finish();
			}
		});

		// Add a video view
		videoViewLp = null;
		// In portrait the view takes the full height and wraps its width; in landscape it takes
		// the full width and wraps its height.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			videoViewLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoViewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		Rect rect = new Rect();
		Window window = this.getWindow();

		// The visible display frame is the part of the window not covered by system decorations.
		// The minimum sizes below are 90% of it; a 1080x1920 frame gives at least 972x1728.
		window.getDecorView().getWindowVisibleDisplayFrame(rect);

		videoViewLp.setMargins(0, 0, 0, 0);
		videoViewLp.gravity = Gravity.CENTER;
		videoView = new VideoView(this);
		videoView.setPadding(0, 0, 0, 0);
		videoView.setMinimumWidth((int) (rect.width() * 0.9f));
		videoView.setMinimumHeight((int) (rect.height() * 0.9f));
		linLayout.addView(videoView, videoViewLp);
		
		// setInitVideoView must come before playVideo, because playVideo uses the view and
		// MediaController it stores.
		videoPlayerController = new VideoPlayerController(this);
		videoPlayerController.setInitVideoView(videoView, this);
		videoPlayerController.playVideo();
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The controller writes the current position under "Position" and pauses the video.
		videoPlayerController.pause(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so playback is already set up; resume seeks to the saved
		// position.
		videoPlayerController.resume(savedInstanceState);
	}
	
	

	

}
