/*
 * Plays a list of video URLs one after another in full screen and closes itself once the last one
 * finishes. Callers build the launch intent with createIntent or createIntentFromFileInfo;
 * onCreate normalises the URLs, restores the playlist index and seek offset, and loads the current
 * video. The prepared listener seeks and starts playback, the completion listener moves to the
 * next URL, and onPause records the position that onSaveInstanceState stores. The media controller
 * intercepts Back, and its bottom margin is raised above the navigation bar in portrait while the
 * system bars are visible.
 */
package com.cisco.android.pems.event;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.cisco.android.pems.R;
import com.cisco.android.pems.util.CommonUtil;
import com.cisco.disti.data.model.FileInfo;
import com.drarerio.android.util.SystemUtils;

import java.util.ArrayList;

public class VideoViewerActivity extends AppCompatActivity
{
	/**
	 * Extra key under which the launch intent carries the playlist as a string ArrayList.
	 */
	private static final String EXTRA_VIDEO_LIST = "videoList"; //$NON-NLS-1$
	private static final String STATE_CURRENT_VIDEO = "currentVideo"; //$NON-NLS-1$
	private static final String STATE_SEEK_POSITION = "seekPosition"; //$NON-NLS-1$

	/**
	 * Playlist of normalised URL strings; currentVideo is the index of the entry now loaded.
	 */
	private final ArrayList<String> videoList = new ArrayList<>();
	private int currentVideo = 0;

	private VideoView videoView;
	private MediaController mediaController;
	/**
	 * Offset in milliseconds to resume at once the next video is prepared; null means start from
	 * the beginning.
	 */
	private Integer seekPosition = null;
	/**
	 * Written by the system UI visibility listener and read by updateControllerBottomMargin.
	 */
	private boolean navigationBarDisplayed = false;

	public static Intent createIntent(final Context context, ArrayList<String> videoList)
	{
		return new Intent(context, VideoViewerActivity.class).putExtra(EXTRA_VIDEO_LIST, videoList);
	}

	/**
	 * Entries whose remote URL is null are dropped, so the playlist can be shorter than dataList;
	 * for example, three files with one null URL give a two-entry list.
	 */
	public static Intent createIntentFromFileInfo(final Context context, ArrayList<FileInfo> dataList)
	{
		final ArrayList<String> urlList = new ArrayList<>();
		for (FileInfo fileInfo : dataList)
		{
			final String resourceUrl = fileInfo.getRemoteVirtualFileUrl();
			if (resourceUrl != null)
			{
				urlList.add(resourceUrl);
			}
		}
		return createIntent(context, urlList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_viewer);

		videoView = findViewById(R.id.videoView);

		// Each URL is passed through CommonUtil.refineUrl and Uri.parse before it is stored; a
		// missing extra leaves the playlist empty.
		ArrayList<String> dataList = getIntent().getStringArrayListExtra(EXTRA_VIDEO_LIST);
		if(dataList!=null)
		{
			for(int i=0; i < dataList.size() ; i++)
				videoList.add(Uri.parse(CommonUtil.refineUrl(dataList.get(i))).toString());
		}

		if (savedInstanceState != null)
		{
			currentVideo = savedInstanceState.getInt(STATE_CURRENT_VIDEO, 0);

			// The seek position is restored only when it was saved, so otherwise seekPosition
			// stays null and playback starts at zero.
			if (savedInstanceState.containsKey(STATE_SEEK_POSITION))
			{
				seekPosition = savedInstanceState.getInt(STATE_SEEK_POSITION, 0);
			}
		}

		mediaController = new MediaController(this)
		{
			// override dispatchKeyEvent so that we can intercept the Back Button
			@Override
			public boolean dispatchKeyEvent(KeyEvent event)
			{
				// Back is consumed on both key down and key up but acted on only at key up, so one
				// press calls onBackPressed once.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				{
					if (event.getAction() == KeyEvent.ACTION_UP)
					{
						onBackPressed();
					}
					return true;
				}
				return super.dispatchKeyEvent(event);
			}
		};
		// Same interception for key events left unhandled on Android P and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			// Only the key-up of Back triggers onBackPressed here; other unhandled keys return
			// false and keep their normal routing.
			mediaController.addOnUnhandledKeyEventListener((view, keyEvent) -> {
				if (keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP))
				{
					onBackPressed();
					return true;
				}
				return false;
			});
		}
		mediaController.setAnchorView(videoView);

		videoView.setMediaController(mediaController);
		videoView.setOnPreparedListener(mp -> {
			// The loading indicator is hidden as soon as the media is ready.
			findViewById(R.id.progress_bar).setVisibility(View.GONE);
			if (seekPosition != null && videoView.canSeekForward())
			{
				videoView.seekTo(seekPosition);
			}
			// Clearing the offset after first use makes later videos in the playlist start at
			// their beginning rather than at the old offset.
			seekPosition = null; // reset seek position
			videoView.start();
		});

		videoView.setOnCompletionListener(mp -> {
			// Example: with three URLs, finishing index 2 makes currentVideo 3, which equals
			// size() and closes the activity.
			currentVideo++;
			if (currentVideo >= videoList.size())
			{
				finish();
			}
			else
			{
				// The bar is shown again and the view is hidden, redrawn and laid out before the
				// next path is loaded; the prepared listener hides the bar again once that video
				// is ready.
				findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
				videoView.setVisibility(View.INVISIBLE);
				videoView.destroyDrawingCache();
				videoView.setVisibility(View.VISIBLE);
				videoView.forceLayout();

				videoView.setVideoPath(videoList.get(currentVideo));
			}
		});

		// Track system bar visibility to keep the controller above the nav bar
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
			// the nav bar is showing whenever SYSTEM_UI_FLAG_FULLSCREEN is cleared
			navigationBarDisplayed = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
			// The margin is recomputed every time the bars' visibility flips.
			updateControllerBottomMargin();
		});

		// With an empty playlist nothing is loaded and the progress bar stays visible.
		if (videoList.size() > 0)
		{
			videoView.setVideoPath(videoList.get(currentVideo));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// A change in orientation decides whether the navigation bar margin applies.
		updateControllerBottomMargin();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt(STATE_CURRENT_VIDEO, currentVideo);
    	// Only a recorded offset is saved, so the containsKey check in onCreate can tell "no
    	// offset" apart from zero.
    	if (seekPosition != null)
		{
    		outState.putInt(STATE_SEEK_POSITION, seekPosition);
    	}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (videoView != null)
		{
			// Recording the position here gives onSaveInstanceState something to store and the
			// prepared listener a point to seek to.
			seekPosition = videoView.getCurrentPosition();
		}
		else
		{
			seekPosition = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Re-hide system UI when the window regains focus
		if (hasFocus)
		{
			hideSystemUI();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (videoView != null)
		{
			// Playback is stopped before super.onDestroy while the view still exists.
			videoView.stopPlayback();
		}

		super.onDestroy();
	}

	private void hideSystemUI()
	{
		// Sticky immersive mode hides the status and navigation bars and lets them reappear only
		// briefly after a swipe, while the layout flags keep the content laid out as if the bars
		// were absent.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		);
	}

	private void updateControllerBottomMargin()
	{
		final int bottomMargin;
		// Example: in portrait with the bars visible, the margin is the navigation bar height from
		// SystemUtils; in landscape or with the bars hidden, it is 0.
		if (navigationBarDisplayed && SystemUtils.isInPortrait(this))
		{
			bottomMargin = SystemUtils.getNavigationBarHeight(this);
		}
		else
		{
			bottomMargin = 0;
		}

		((ViewGroup.MarginLayoutParams) mediaController.getLayoutParams()).bottomMargin = bottomMargin;
		mediaController.requestLayout();
	}
}
