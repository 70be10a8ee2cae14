/*
 * Wraps one IMediaPlayer at a time behind the MediaPlayerControl interface, so a PlayerControls
 * bar can drive it. setVideoPath releases the previous player through stopPlay, wires in the
 * listeners stored by the setters, picks a file-backed or path data source and prepares
 * asynchronously. A start before preparation only sets startWhenPrepared, and the prepared
 * callback acts on it. SurfaceRenderView reports its surface through VideoSurfaceCallback, and
 * whichever player exists is attached either when the surface appears or when the path is set, so
 * both orders end with the player drawing. The prepared flag gates every query and seek, so calls
 * made before preparation return defaults instead of reaching the player.
 */
package com.calrelia.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import app.ui.misc.AspectRatioMeasurer;
import app.ui.misc.MediaFileDataSource;
import app.ui.misc.PlayerControls;
import app.ui.misc.VideoPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video view of the home screen. setVideoPath opens a new player on the path (a local file through
 * MediaFileDataSource), start plays once it is prepared, and the picture goes to a surface that
 * keeps the video's aspect ratio.
 */
public class LiveIjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    /**
     * The current player: null before the first setVideoPath and after stopPlay, and replaced
     * rather than reused for each new path.
     */
    public IMediaPlayer mediaPlayer;
    public Settings settings;
    public VideoPlayerView renderView;
    public VideoPlayerView.MediaPlayerHost surfaceHost;
    public PlayerControls controls;
    /**
     * prepared is set only by the current player's prepared callback and cleared by stopPlay.
     * startWhenPrepared records a start requested before that point. muted is kept so that a new
     * player gets the same volume.
     */
    public boolean prepared, startWhenPrepared, muted;
    /**
     * The prepared listener is read when the callback fires, so setting it after setVideoPath
     * still reaches the current player.
     */
    public IMediaPlayer.OnPreparedListener preparedListener;
    /**
     * The completion, info and error listeners are handed to the player when setVideoPath creates
     * it, so changing them afterwards reaches only the next player.
     */
    public IMediaPlayer.OnCompletionListener completionListener;
    public IMediaPlayer.OnInfoListener infoListener;
    public IMediaPlayer.OnErrorListener errorListener;

    public LiveIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new Settings(context);
        // The surface callback is registered before the view is added to the layout, so the first
        // surfaceCreated reaches it.
        SurfaceRenderView view = new SurfaceRenderView(context);
        view.addCallback(new VideoPlayerView.VideoSurfaceCallback() {
            @Override
            public void onSurfaceCreated(VideoPlayerView.MediaPlayerHost holder) {
                // The host is kept for players created later, and the current player is attached
                // here if setVideoPath ran before the surface existed.
                surfaceHost = holder;
                if (mediaPlayer != null) {
                    holder.attachMediaPlayer(mediaPlayer);
                }
            }

            @Override
            public void onSurfaceChanged(VideoPlayerView.MediaPlayerHost holder, int format, int width, int height) {
                // The four-argument form drops format and delegates to the three-argument form,
                // which only refreshes the stored host.
                onSurfaceChanged(holder, width, height);
            }

            @Override
            public void onSurfaceChanged(VideoPlayerView.MediaPlayerHost holder, int width, int height) {
                surfaceHost = holder;
            }
        });
        renderView = view;
        addView(view.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setMediaController(PlayerControls controls) {
        this.controls = controls;
        controls.setMediaPlayer(this);
        controls.setAnchorView(this);
        // The controls stay disabled until the current player is prepared; otherwise onPrepared
        // enables them later.
        controls.setEnabled(prepared);
    }

    /**
     * Drops the current player and opens the path in a new one.
     */
    public void setVideoPath(String path) {
        // Releasing first also clears prepared and startWhenPrepared, so a start() made for the
        // old path does not carry over; call start after setVideoPath.
        stopPlay();
        final IMediaPlayer player = new AndroidMediaPlayer();
        mediaPlayer = player;
        // The bookkeeping runs before the caller's listener is called with the new player;
        // playback then begins only if start was requested while preparing.
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                if (controls != null) {
                    controls.setEnabled(true);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                // setVideoSize ignores a zero or negative width or height, but the sample aspect
                // is stored as given.
                renderView.setVideoSize(width, height);
                renderView.setVideoSampleAspect(sarNum, sarDen);
            }
        });
        player.setOnCompletionListener(completionListener);
        player.setOnInfoListener(infoListener);
        player.setOnErrorListener(errorListener);
        try {
            // A path with no scheme, such as /sdcard/a.mp4, or a file URI is read through
            // MediaFileDataSource on its file path. Any other scheme, such as http, is passed to
            // the player as the plain string.
            Uri uri = Uri.parse(path);
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                player.setDataSource(new MediaFileDataSource(new File(uri.getPath())));
            } else {
                player.setDataSource(path);
            }
            // The player is attached now only if a valid surface already exists; otherwise
            // onSurfaceCreated attaches it later.
            if (surfaceHost != null && renderView.isValid()) {
                surfaceHost.attachMediaPlayer(player);
            }
            player.setScreenOnWhilePlaying(true);
            // Reapplies the remembered mute state, now that mediaPlayer points at the new player.
            setMuteEnabled(muted);
            // Preparation completes in the prepared callback above. An exception thrown before
            // this point is printed and then reported to the error listener, if one is set.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(player, 1, 0);
            }
        }
    }

    /**
     * Stops and releases the player; the view shows nothing until the next setVideoPath.
     */
    public void stopPlay() {
        // The field is cleared before the old player is stopped, so from here on the other methods
        // see no player.
        IMediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        startWhenPrepared = false;
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    public void setMuteEnabled(boolean mute) {
        muted = mute;
        if (mediaPlayer != null) {
            // Full volume is 1 and silence is 0, on both channels. With no player, only the flag
            // is stored, and setVideoPath applies it later.
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void start() {
        // The request is remembered even when the player is not ready, so the prepared callback
        // can start playback later.
        startWhenPrepared = true;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        // Clearing the request keeps a pending start from firing when preparation completes.
        startWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // -1 marks an unknown duration until the player is prepared. The player's long value is
        // narrowed to int milliseconds.
        return mediaPlayer != null && prepared ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public int getBufferPercentage() {
        // Buffering progress is not tracked; the controls always see 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * The player settings; the decoder switches are kept in prefs under the pref_key_hw_codec keys.
     */
    public static class Settings {
        public SharedPreferences prefs;

        public Settings(Context context) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
    }

    /**
     * Surface render target sized by AspectRatioMeasurer.
     */
    public static class SurfaceRenderView extends SurfaceView implements VideoPlayerView, SurfaceHolder.Callback {
        /**
         * Holds the video size, sample aspect, rotation and scale mode, which onMeasure uses to
         * size the surface.
         */
        public final AspectRatioMeasurer measurer = new AspectRatioMeasurer(this);
        public final List<VideoSurfaceCallback> callbacks = new ArrayList<>();
        /**
         * The host for the live surface: null before surfaceCreated and after surfaceDestroyed.
         */
        public MediaPlayerHost host;

        public SurfaceRenderView(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        @Override
        public void addCallback(VideoSurfaceCallback callback) {
            // A callback added after the surface exists is told at once, so a late registration
            // still receives the host.
            callbacks.add(callback);
            if (host != null) {
                callback.onSurfaceCreated(host);
            }
        }

        @Override
        public void removeCallback(VideoSurfaceCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void setVideoSize(int width, int height) {
            if (width > 0 && height > 0) {
                measurer.videoWidth = width;
                measurer.videoHeight = height;
                // setFixedSize sizes the surface buffer to the video's pixels, while the view's
                // layout size comes from the measurer.
                getHolder().setFixedSize(width, height);
                requestLayout();
            }
        }

        @Override
        public void setVideoSampleAspect(int num, int den) {
            measurer.sarNum = num;
            measurer.sarDen = den;
            requestLayout();
        }

        @Override
        public void setVideoRotation(int degrees) {
            measurer.rotation = degrees;
            // The view itself is rotated, and the measurer receives the degrees for the next
            // measure pass.
            setRotation(degrees);
            requestLayout();
        }

        @Override
        public void setAspectRatio(int aspectRatio) {
            measurer.scaleMode = aspectRatio;
            requestLayout();
        }

        @Override
        public boolean isValid() {
            return getHolder().getSurface().isValid();
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measuring is left entirely to the measurer, and its results become this view's
            // measured size.
            measurer.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.measuredWidth, measurer.measuredHeight);
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // Each new surface gets a new host bound to its holder; attaching a player sets that
            // holder as the player's display.
            host = new MediaPlayerHost() {
                @Override
                public void attachMediaPlayer(IMediaPlayer player) {
                    player.setDisplay(holder);
                }

                @Override
                public VideoPlayerView getVideoView() {
                    return SurfaceRenderView.this;
                }
            };
            for (VideoSurfaceCallback callback : callbacks) {
                callback.onSurfaceCreated(host);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            for (VideoSurfaceCallback callback : callbacks) {
                // The host passed on here is the one built in surfaceCreated, which the holder
                // calls first.
                callback.onSurfaceChanged(host, format, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the host is dropped here. Callbacks are not told, so LiveIjkVideoView keeps the
            // last host it received.
            host = null;
        }
    }
}
