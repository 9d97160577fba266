/*
 * Plays a video on this view's texture surface through one MediaPlayer and reports its progress to
 * a single optional listener. setImageSourceProvider chooses a source: a URL that gets a
 * cache-busting query parameter, or a raw resource that loops. Either source then goes through
 * prepareAsync. onPrepared either starts the looping source at once, or shows the first frame of a
 * non-looping one and reports READY; play, pause and resume drive playback after that. The surface
 * callbacks attach the player's output, paint the texture black, and run a URL start-up that
 * failed earlier. Each time the video size changes, a transform matrix letterboxes the picture so
 * it keeps its aspect ratio.
 */
package com.vellenex.visonicalerts.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.vellenex.visonicalerts.module.cameras.ImageSourceProvider;
import com.vellenex.visonicalerts.module.functional.util.func.Try;
import com.vellenex.visonicalerts.module.functional.util.func.TrySupplier;

import java.io.IOException;

import okhttp3.HttpUrl;

import static com.vellenex.visonicalerts.module.cameras.ImageSourceType.VIDEO;
import static com.vellenex.visonicalerts.module.cameras.ImageSourceType.VideoKeys.TIMESTAMP;
import static com.vellenex.visonicalerts.module.cameras.ImageSourceType.VideoKeys.VIDEO_PATH;
import static com.vellenex.visonicalerts.module.cameras.ImageSourceType.VideoKeys.VIDEO_RESOURCE;
import static com.vellenex.visonicalerts.ui.views.VideoPlayerView.PlayerState.LOOP;
import static com.vellenex.visonicalerts.ui.views.VideoPlayerView.PlayerState.PAUSED;
import static com.vellenex.visonicalerts.ui.views.VideoPlayerView.PlayerState.PLAYING;
import static com.vellenex.visonicalerts.ui.views.VideoPlayerView.PlayerState.READY;
import static com.vellenex.visonicalerts.ui.views.VideoPlayerView.PlayerState.WAIT;

/**
 * One instance serves as the texture listener and as every MediaPlayer callback it implements, so
 * surface and player events all land in the methods below.
 */
public class VideoPlayerView extends TextureView
                             implements TextureView.SurfaceTextureListener,
                                        MediaPlayer.OnPreparedListener,
                                        MediaPlayer.OnCompletionListener,
                                        MediaPlayer.OnVideoSizeChangedListener,
                                        MediaPlayer.OnErrorListener
{
	public static final String TAG = "VideoPlayerView";

	/**
	 * Values reported to the listener: WAIT after prepareAsync, READY once a non-looping video
	 * shows its first frame (and after completion or stopAndReset), LOOP when a looping source
	 * starts, PLAYING on play or resume, PAUSED on pause.
	 */
	public enum PlayerState
	{
		/**
		 * Состояние готовности.
		 */
		READY,
		/**
		 * Состояние проигрывания.
		 */
		PLAYING,
		/**
		 * Состояние паузы.
		 */
		PAUSED,
		/**
		 * Состояние ожидания.
		 */
		WAIT,
		/**
		 * Состояние зацикленного проигрывания.
		 */
		LOOP
	}

	@FunctionalInterface
	public interface OnPlayerStateChangedListener
	{
		/**
		 * Срабатывает при изменении состояния плеера.
		 *
		 * @param state изменившееся состояние плеера.
		 */
		void onPlayerStateChanged(PlayerState state);
	}

	private final Paint paint = new Paint();
	private MediaPlayer mediaPlayer;

	private SurfaceTexture surfaceTexture;

	private Surface surface;

	/**
	 * A size of -1 means the video size is not yet known; adjustAspectRatio does nothing until
	 * onVideoSizeChanged supplies real values.
	 */
	private int videoWidth = -1;
	private int videoHeight = -1;

	private OnPlayerStateChangedListener onPlayerStateChangedListener;

	/**
	 * Holds a URL start-up that threw when first tried; onSurfaceTextureAvailable runs it once and
	 * then clears it.
	 */
	private TrySupplier<?> scheduledInit;

	/**
	 * Both source fields are cleared at the start of every setImageSourceProvider call, so they
	 * describe only the latest source.
	 */
	private String path;
	private AssetFileDescriptor resourceFd;

	public VideoPlayerView(Context context)
	{
		super(context);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		// All four constructors repeat this same player setup, so a change here must be made in
		// each of them.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Without this registration, the surface callbacks never run and the player never gets a
		// surface to draw on.
		setSurfaceTextureListener(this);
	}

	public VideoPlayerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		setSurfaceTextureListener(this);
	}

	public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		setSurfaceTextureListener(this);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GREEN);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		setSurfaceTextureListener(this);
	}

	@Override
	public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height)
	{
		Log.d(TAG, "onSurfaceTextureAvailable");

		// The player needs a Surface wrapping the texture. The texture is painted black first, so
		// stale content from earlier use does not show before the first video frame.
		surface = new Surface(surfaceTexture);
		VideoPlayerView.this.surfaceTexture = surfaceTexture;

		clearScreen(surfaceTexture);

		mediaPlayer.setSurface(surface);

		// Если найдено отложенное инициализирующее действие, то немедленно выполняем его.
		if (scheduledInit != null)
		{
			// If the deferred start-up fails again, the failure is only logged and no state is
			// reported to the listener.
			Try.ofFailable(scheduledInit)
			   .onFailure(t -> Log.e(TAG, "Can't use specified data source", t));
			scheduledInit = null;
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		Log.d(TAG, String.format("onTouch: %s", event));
		return true;
	}

	/**
	 * Draws through a temporary Surface that the finally block always releases. A null texture,
	 * meaning no surface exists yet, makes this a no-op, and a canvas that cannot be locked is
	 * only logged.
	 */
	private void clearScreen(final SurfaceTexture surfaceTexture)
	{
		if (surfaceTexture != null)
		{
			final Surface blackSurface = new Surface(surfaceTexture);
			try
			{
				final Canvas canvas = blackSurface.lockCanvas(null);
				canvas.drawColor(Color.BLACK);
				blackSurface.unlockCanvasAndPost(canvas);
			}
			catch (final IllegalArgumentException e)
			{
				Log.d(TAG, "Can't lock canvas", e);
			}
			finally
			{
				blackSurface.release();
			}
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, int width, int height)
	{
		// Reuses the last size reported by the player, so the letterbox is recomputed when the
		// view is resized.
		adjustAspectRatio(videoWidth, videoHeight);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture)
	{
		// Returning true lets the system release the texture. The player keeps the released
		// surface until onSurfaceTextureAvailable supplies a new one.
		surface.release();
		VideoPlayerView.this.surfaceTexture = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture)
	{

	}

	public void setImageSourceProvider(final ImageSourceProvider imageSourceProvider)
	{
		path = null;
		resourceFd = null;
		clearScreen(surfaceTexture);

		// Only the VIDEO source type is handled; for any other type the view is just cleared to
		// black.
		if (imageSourceProvider.getImageSourceType().equals(VIDEO))
		{
			String optPath = imageSourceProvider.getStringProperty(VIDEO_PATH);
			String optTS = imageSourceProvider.getStringProperty(TIMESTAMP);
			if (optPath != null && !optPath.isEmpty())
			{
				HttpUrl parsed = HttpUrl.parse(optPath);
				if (parsed == null)
				{
					// A string that HttpUrl cannot parse is stored in path, but no player set-up
					// happens for it here.
					path = optPath;
				}
				else
				{
					HttpUrl.Builder urlBuilder = parsed.newBuilder();
					String ts = optTS == null ? String.valueOf(System.currentTimeMillis()) : optTS;
					path = urlBuilder.addQueryParameter("preventCache", ts).build().toString();
					// The lambda reads the field path when it runs, not when it is created. A
					// deferred run therefore uses whatever path holds at that moment.
					TrySupplier<?> playerInit = () -> {
						Log.d(TAG, String.format("playerInit: path=%s", path));
						mediaPlayer.setDataSource(path);
						mediaPlayer.setLooping(false);
						Log.d(TAG, "prepareAsync");
						mediaPlayer.prepareAsync();
						notifyPlayerWait();
						return null;
					};

					// Если сразу инициализировать плеер не удалось, откладываем инициализацию до появления поверхности.
					Try.ofFailable(() -> {
						playerInit.get();
						return null;
					})
					.recover((t) -> {
						mediaPlayer.reset();
						scheduledInit = playerInit;
						return null;
					});
				}
			}

			Integer optVideoRes = imageSourceProvider.getIntProperty(VIDEO_RESOURCE);
			// Only positive resource ids are used. Looping is set to true, and onPrepared uses
			// that flag to start this source without waiting for play.
			if ((optVideoRes != null) && (optVideoRes > 0))
			{
				// The descriptor is kept in resourceFd and is not closed in this method.
				resourceFd = getContext().getResources().openRawResourceFd(optVideoRes);
				try
				{
					mediaPlayer.setDataSource(resourceFd.getFileDescriptor(),
					                          resourceFd.getStartOffset(),
					                          resourceFd.getLength());
					mediaPlayer.setLooping(true);
					mediaPlayer.prepareAsync();
					notifyPlayerWait();
				}
				catch (final IOException e)
				{
					Log.e(TAG, "Can't use specified data source", e);
				}
			}
		}
	}

	/**
	 * play and resume behave the same way: they start the player only when it is not already
	 * playing, then report PLAYING.
	 */
	public void play()
	{
		if (!mediaPlayer.isPlaying())
		{
			Log.d(TAG, "play");
			mediaPlayer.start();
			notifyPlayerIsPlaying();
		}
	}

	public void pause()
	{
		// PAUSED is reported only when the player was actually playing; otherwise the call does
		// nothing.
		if (mediaPlayer.isPlaying())
		{
			Log.d(TAG, "pause");
			mediaPlayer.pause();
			if (onPlayerStateChangedListener != null)
			{
				onPlayerStateChangedListener.onPlayerStateChanged(PAUSED);
			}
		}
	}

	public void resume()
	{
		if (!mediaPlayer.isPlaying())
		{
			Log.d(TAG, "resume");
			mediaPlayer.start();
			notifyPlayerIsPlaying();
		}
	}

	@Override
	public void onPrepared(final MediaPlayer mediaPlayer)
	{
		Log.d(TAG, "onPrepared");

		// The looping flag set in setImageSourceProvider tells the resource source apart from the
		// URL source here.
		if (mediaPlayer.isLooping())
		{
			mediaPlayer.start();
			notifyPlayerLoop();
		}
		else
		{
			// Кратко проигрываем без звука, чтобы отрисовать первый кадр, затем возвращаемся к началу.
			mediaPlayer.setVolume(0f, 0f);
			mediaPlayer.start();
			// After 500 ms, the muted playback is paused and rewound to 0, and full volume is
			// restored before READY is reported. The next start therefore plays from the beginning
			// with sound.
			postDelayed(() -> {
				mediaPlayer.pause();
				mediaPlayer.seekTo(0);
				mediaPlayer.setVolume(1f, 1f);
				notifyPlayerIsReady();
			}, 500);
		}
	}

	private void notifyPlayerIsPlaying()
	{
		if (onPlayerStateChangedListener != null)
		{
			onPlayerStateChangedListener.onPlayerStateChanged(PLAYING);
		}
	}

	private void notifyPlayerIsReady()
	{
		if (onPlayerStateChangedListener != null)
		{
			onPlayerStateChangedListener.onPlayerStateChanged(READY);
		}
	}

	private void notifyPlayerWait()
	{
		if (onPlayerStateChangedListener != null)
		{
			onPlayerStateChangedListener.onPlayerStateChanged(WAIT);
		}
	}

	private void notifyPlayerLoop()
	{
		if (onPlayerStateChangedListener != null)
		{
			onPlayerStateChangedListener.onPlayerStateChanged(LOOP);
		}
	}

	private void adjustAspectRatio(int videoWidth, int videoHeight)
	{
		// Example: a 1920x1080 video in a 1000x1000 view gives a ratio of 0.5625. The height 1000
		// is greater than 562, so the picture becomes 1000x562 with offset 0,219, which leaves
		// bands above and below it.
		if (videoWidth >= 0 && videoHeight >= 0)
		{
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			double aspectRatio = (double) videoHeight / videoWidth;

			int newWidth;
			int newHeight;
			if (viewHeight > (int) (viewWidth * aspectRatio))
			{
				// limited by narrow width; restrict height
				newWidth = viewWidth;
				newHeight = (int) (viewWidth * aspectRatio);
			}
			else
			{
				// limited by short height; restrict width
				newWidth = (int) (viewHeight / aspectRatio);
				newHeight = viewHeight;
			}
			int xoff = (viewWidth - newWidth) / 2;
			int yoff = (viewHeight - newHeight) / 2;
			Log.v(TAG, "video=" + videoWidth + 'x' + videoHeight +
			           " view=" + viewWidth + 'x' + viewHeight + " newView=" + newWidth + 'x' + newHeight +
			           " off=" + xoff + ',' + yoff);

			Matrix txform = new Matrix();
			getTransform(txform);
			// setScale replaces whatever getTransform loaded, so each call builds the transform
			// from scratch instead of adding to the previous one.
			txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
			txform.postTranslate(xoff, yoff);
			setTransform(txform);
		}
	}

	@Override
	public void onCompletion(final MediaPlayer mediaPlayer)
	{
		// For the non-looping source, reaching the end reports READY, so the listener can offer
		// playback again.
		notifyPlayerIsReady();
	}

	public void stopAndReset()
	{
		Log.d(TAG, "stopAndReset");
		// reset returns the player to its idle state, which lets the next setImageSourceProvider
		// call set a new data source.
		mediaPlayer.reset();
		notifyPlayerIsReady();
	}

	public void setOnPlayerStateChangedListener(final OnPlayerStateChangedListener onPlayerStateChangedListener)
	{
		this.onPlayerStateChangedListener = onPlayerStateChangedListener;
	}

	@Override
	public void onVideoSizeChanged(final MediaPlayer mediaPlayer, final int width, final int height)
	{
		// The size is stored so that onSurfaceTextureSizeChanged can refit the picture later.
		videoWidth = width;
		videoHeight = height;
		adjustAspectRatio(width, height);
	}

	@Override
	public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra)
	{
		Log.d(TAG, String.format("===!!! onError: what => %d; extra => %d !!!===", what, extra));
		// Returning false makes MediaPlayer call onCompletion next, so an error is reported to the
		// listener as READY.
		return false;
	}
}
