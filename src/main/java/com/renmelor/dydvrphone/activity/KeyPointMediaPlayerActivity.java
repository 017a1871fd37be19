/*
 * Plays one video whose path comes in the intent extra "url", keeping the seek bar, the time
 * labels and the play/pause icon in step with the VideoView. onCreate attaches every listener
 * before setVideoPath, and the prepared callback sizes the bar and starts playback. While playing,
 * a what-1 handler message polls the position every 500 ms; pause, completion, onPause and
 * onDestroy each remove it.
 */
package com.renmelor.dydvrphone.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.renmelor.dydvrphone.R;
import com.renmelor.dydvrphone.base.BaseActivity;

import java.util.Locale;

/**
 * 视频播放界面：播放 "url" 指向的本地视频，播放/暂停，进度条和时间跟随播放器
 */
public class KeyPointMediaPlayerActivity extends BaseActivity {
    private static final String TAG = "KeyPointMediaPlayer";
    private VideoView videoplayer;
    private ImageView ivPlayorpause;
    private SeekBar sbCurprogress;
    private TextView tvCurtime;
    private TextView tvTotaltime;

    @Override
    protected int getLayout() {
        return R.layout.keypointplayer_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoplayer = findViewById(R.id.videoplayer);
        ivPlayorpause = findViewById(R.id.iv_playorpause);
        sbCurprogress = findViewById(R.id.sb_curprogress);
        tvCurtime = findViewById(R.id.tv_curtime);
        tvTotaltime = findViewById(R.id.tv_totaltime);
        String url = getIntent().getStringExtra("url");
        Log.d(TAG, "url: " + url);
        // The duration is known only after preparation, so the bar's max is set here, in
        // milliseconds: a 95000 ms clip gives max 95000 and a total label of "01:35".
        videoplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                sbCurprogress.setMax(videoplayer.getDuration());
                tvTotaltime.setText(formatTime(videoplayer.getDuration()));
                play();
            }
        });
        // The last poll can lag the real end by up to 500 ms, so the bar is pushed to its max here
        // instead of being left a little short.
        videoplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                progressHandler.removeMessages(1);
                ivPlayorpause.setImageResource(R.mipmap.iv_play);
                sbCurprogress.setProgress(sbCurprogress.getMax());
            }
        });
        ivPlayorpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoplayer.isPlaying()) {
                    videoplayer.pause();
                    progressHandler.removeMessages(1);
                    ivPlayorpause.setImageResource(R.mipmap.iv_play);
                } else {
                    play();
                }
            }
        });
        // onProgressChanged also fires for the handler's own setProgress calls. Seeking only on
        // user drags keeps the polling from making the player seek, and both paths refresh the
        // current-time label.
        sbCurprogress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //拖动进度条跳转播放位置
                if (fromUser) {
                    videoplayer.seekTo(progress);
                }
                tvCurtime.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        videoplayer.setVideoPath(url);
    }

    private void play() {
        videoplayer.start();
        ivPlayorpause.setImageResource(R.mipmap.iv_pause);
        progressHandler.sendEmptyMessage(1);
    }

    /**
     * what 1: 读取当前播放位置更新进度条，播放中每 500ms 重复一次
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                sbCurprogress.setProgress(videoplayer.getCurrentPosition());
                // Re-posting only while playing lets the loop end by itself after a pause or
                // completion, even where no one removes the message.
                if (videoplayer.isPlaying()) {
                    sendEmptyMessageDelayed(1, 500);
                }
            }
        }
    };

    /**
     * 毫秒转成 mm:ss
     */
    private String formatTime(int millis) {
        // Integer division truncates, so 125999 ms is 125 s and shows "02:05"; minutes are not
        // capped at 60, so 3725000 ms shows "62:05".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This only acts when a video is playing; on return to the screen the video stays paused
        // until the icon is tapped.
        if (videoplayer.isPlaying()) {
            videoplayer.pause();
            progressHandler.removeMessages(1);
            ivPlayorpause.setImageResource(R.mipmap.iv_play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending poll before the player stops, so no message reaches the VideoView
        // after teardown.
        progressHandler.removeCallbacksAndMessages(null);
        videoplayer.stopPlayback();
    }
}
