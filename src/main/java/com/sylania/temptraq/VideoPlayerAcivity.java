/*
 * Plays a fixed instruction video as soon as it is created and closes itself when playback
 * completes. The activity acts as its own completion, prepared and touch listener, and any touch
 * brings up the media controller. loadVideo only sets the URI; starting playback is left to
 * onCreate.
 */
package com.sylania.temptraq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerAcivity extends Activity implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener, View.OnTouchListener {

  private VideoView videoView;
  private Uri videoUri = null;
  private MediaController mediaController;

  /**
   * Returns false and finishes the activity when there is no URI, so onCreate returns before
   * calling start.
   */
  private boolean loadVideo(Uri uri) {
    if (uri == null) {
      stopAndFinish();
      return false;
    }
    videoView.setVideoURI(uri);
    return true;
  }


  public void stopAndFinish() {
    videoView.stopPlayback();
    finish();
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_video_player);

    videoView = findViewById(R.id.videoView);
    videoView.setOnCompletionListener(this);
    videoView.setOnPreparedListener(this);
    videoView.setOnTouchListener(this);

    // A fixed remote address; the incoming intent doesn't supply it.
    videoUri = Uri.parse("https://www.product.example/img/Instructions.mp4");

    // Create a MediaController and set the videoView being controlled
    mediaController = new MediaController(this);
    mediaController.setAnchorView(videoView);
    videoView.setMediaController(mediaController);
    if (!loadVideo(videoUri))
      return;
    videoView.start();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    loadVideo(videoUri);
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    // Playback stops at the end of the video, which triggers onCompletion and closes the screen.
    mp.setLooping(false);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    mediaController.show();
    return true;
  }
}
