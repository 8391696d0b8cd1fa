/*
 * Wraps a VideoView that has a MediaController and adds it to a host RelativeLayout when it is
 * built. Callers position and size it, assign the public prepared and completion callbacks, then
 * start playback with playUrl or playSource. Those calls attach listeners that pass MediaPlayer
 * events on to the callbacks. Both play methods return null on success or an error message string.
 * release frees the callbacks, detaches the view and drops every reference, so a later play call
 * fails inside its catch and returns an error message.
 */
package com.jalbevex.speechtotext;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class VideoPlayer {

    private SpeechActivity host;
    private RelativeLayout container;

    public VideoView videoView;
    /**
     * Both callbacks must be assigned before a play call, because listeners are installed only for
     * callbacks that are non-null at that moment.
     */
    public StringUtils.Callback onCompletionCallback;
    public StringUtils.Callback onPreparedCallback;

    public VideoPlayer(SpeechActivity host, RelativeLayout container) {
        try {
            this.host = host;
            this.container = container;
            this.videoView = new VideoView(this.host);
            MediaController mediaController = new MediaController(this.host);
            this.videoView.setMediaController(mediaController);
            // With a null container the view stays unattached and is never shown.
            if (null != this.container) this.container.addView(videoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * x and y are pixel positions within the container.
     */
    public void setPosition(float x, float y) {
        try {
            if (null != videoView) {
                videoView.setX(x);
                videoView.setY(y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only once the view has layout params, which it gets when added to a parent. With a
     * null container this call does nothing.
     */
    public void setSize(int width, int height) {
        try {
            if (null != videoView) {
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                if (null != layoutParams) {
                    layoutParams.width = width;
                    layoutParams.height = height;
                    videoView.setLayoutParams(layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the callbacks first, so no event arriving during teardown reaches them, then
     * removes the view and drops the references.
     */
    public void release() {
        try {
            if (null != this.onPreparedCallback) {
                this.onPreparedCallback.release();
                this.onPreparedCallback = null;
            }
            if (null != this.onCompletionCallback) {
                this.onCompletionCallback.release();
                this.onCompletionCallback = null;
            }
            if (null != videoView) {
                if (null != this.container) this.container.removeView(videoView);
                videoView = null;
            }
            if (null != this.container) this.container = null;
            if (null != this.host) this.host = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each listener reads its callback field again when the event fires, so a callback released
     * after this point is skipped instead of being called.
     */
    private void attachListeners() {
        try {
            if (null != this.onPreparedCallback) this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        if (null != VideoPlayer.this.onPreparedCallback) VideoPlayer.this.onPreparedCallback.notifyListener();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (null != this.onCompletionCallback) this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (null != VideoPlayer.this.onCompletionCallback) VideoPlayer.this.onCompletionCallback.notifyListener();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String playUrl(String path) {
        try {
            // An empty path returns a message at once and leaves the view untouched.
            if (StringUtils.isEmpty(path)) return "video web address is empty";
            Uri uri = Uri.parse(path);
            this.videoView.setVideoURI(uri);
            this.attachListeners();
            this.videoView.start();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return AppUtil.getInstance().getErrorMessage(e);
        }
    }

    /**
     * A non-null uri wins over path. For example, (uri, "a.mp4") plays the uri and ignores the
     * path; with a null uri, the path is used.
     */
    public String playSource(Uri uri, String path) {
        try {
            if (null == uri && StringUtils.isEmpty(path)) {
                return "video path is empty";
            }
            if (null != uri) {
                this.videoView.setVideoURI(uri);
            } else if (StringUtils.isNotEmpty(path)) {
                this.videoView.setVideoPath(path);
            }
            this.attachListeners();
            this.videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
            return AppUtil.getInstance().getErrorMessage(e);
        }
        // Reached only on success, so null means playback was started.
        return null;
    }
}
