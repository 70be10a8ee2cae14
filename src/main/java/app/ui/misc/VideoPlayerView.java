/*
 * A contract for a view that renders video. Surface callbacks pass a MediaPlayerHost that can
 * attach an IMediaPlayer. Setters take the video size, sample aspect, rotation and aspect mode.
 */
package app.ui.misc;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface VideoPlayerView	{
	public interface VideoSurfaceCallback	{
		void onSurfaceCreated(MediaPlayerHost holder);
		/**
		 * Two onSurfaceChanged overloads, one with and one without a pixel format; an implementer
		 * must provide both.
		 */
		void onSurfaceChanged(MediaPlayerHost holder, int format, int width, int height);
		void onSurfaceChanged(MediaPlayerHost holder, int width, int height);
	}
	interface MediaPlayerHost	{
		void attachMediaPlayer(IMediaPlayer player);
		VideoPlayerView getVideoView();
	}
	void addCallback(VideoSurfaceCallback callback);
	void removeCallback(VideoSurfaceCallback callback);
	void setVideoSize(int width, int height);
	void setVideoSampleAspect(int num, int den);
	void setVideoRotation(int degrees);
	void setAspectRatio(int aspectRatio);
	
	/**
	 * Callers check this before using the view.
	 */
	boolean isValid();
	View getView();
}
