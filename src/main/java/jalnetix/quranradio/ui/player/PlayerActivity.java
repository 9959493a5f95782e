/*
 * Playback screen for one entry of the list saved in PlaybackPrefs, which is stations, favourites
 * or recordings. onCreate reads the list and current index and connects a MediaBrowserCompat to
 * MediaPlaybackService. Once connected, it builds a MediaControllerCompat, starts playback and
 * listens for state changes. Buttons send play, pause, skip and seek commands through that
 * controller, toggle the station's favourite entry, and start or stop a background thread that
 * copies the live stream into an mp3 file in the external cache. Each state change refreshes the
 * play button, animation, elapsed time, title and favourite icon, stops any running recording, and
 * closes the screen on STATE_STOPPED.
 */
package jalnetix.quranradio.ui.player;

import jalnetix.quranradio.R;
import jalnetix.quranradio.pojo.RadioDataModel;
import jalnetix.quranradio.services.MediaPlaybackService;
import jalnetix.quranradio.ui.favourites.FavouriteActivity;
import jalnetix.quranradio.ui.recordings.RecordsActivity;
import jalnetix.quranradio.ui.stations.StationsActivity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import app.radio.utils.AppHelper;
import app.radio.utils.BaseActivity;
import app.radio.utils.PlaybackPrefs;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PlayerActivity extends BaseActivity implements View.OnClickListener {

    public TextView stationTitleView;
    public TextView timeView;
    public ImageView recordAnimView;
    public ImageButton previousButton;
    public ImageButton nextButton;
    public ImageButton playButton;
    public ImageButton recordButton;
    public ImageButton seekForwardButton;
    public ImageButton seekBackButton;
    public ImageButton favButton;
    public AnimationDrawable playerAnimation;
    public AnimationDrawable recordAnimation;
    public String streamUrl;
    public String stationName;
    /**
     * Index into stations; re-read from PlaybackPrefs on every playback state change.
     */
    public int currentIndex;
    public String recordName;
    public String recordTimestamp;
    public InputStream recordStream;
    public Thread recordThread;
    /**
     * Static path of the file being recorded. It is rebuilt from the cache directory on each
     * record-button press and used as the key when stopRecording saves the recording.
     */
    public static String recordPath;
    public PlaybackPrefs store;

    public MediaBrowserCompat mediaBrowser;
    public MediaControllerCompat mediaController;
    public MediaControllerCallback controllerCallback;
    public ArrayList<RadioDataModel> stations=new ArrayList<>();

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppHelper.applyLanguage(this);
        AppCompatDelegate.setDefaultNightMode(AppHelper.getNightMode(this));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.activity_player);

        ImageView playerAnimationView = (ImageView) findViewById(R.id.player_animation_view);
        playerAnimation = (AnimationDrawable)playerAnimationView.getBackground();
        playerAnimation.start();

        store = new PlaybackPrefs(this);

        stations = store.getStations();
        currentIndex = store.getCurrentIndex();
        timeView = (TextView)findViewById(R.id.time_view);

        // When a sleep time is set (non-zero) and the list is not recordings, the elapsed-time
        // text uses time_view_color.
        if(store.getSleepTime() != 0 && !store.getListType().equals("RECORDINGS"))
        {
            timeView.setTextColor(ContextCompat.getColor(this, R.color.time_view_color));
        }

        // mediaController is set only in onConnected. Until then play, next and previous do nothing.
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MediaPlaybackService.class), new MediaBrowserConnectionCallback(), null);

        // A MediaBrowserCompat built on the line above is not yet connected, so connect runs here
        // and the controller is built later in onConnected.
        if(mediaBrowser.isConnected())
        {
            if(MediaControllerCompat.getMediaController(this) == null)
            {
                connectMediaController(mediaBrowser.getSessionToken());
            }
        }
        else
        {
            mediaBrowser.connect();
        }

        previousButton = (ImageButton)findViewById(R.id.previous);
        nextButton = (ImageButton)findViewById(R.id.next);
        playButton = (ImageButton)findViewById(R.id.play);
        seekForwardButton = (ImageButton)findViewById(R.id.seek_frd);
        seekBackButton = (ImageButton)findViewById(R.id.seek_bkd);
        favButton = (ImageButton)findViewById(R.id.fav);
        recordButton = (ImageButton)findViewById(R.id.record);

        recordAnimView = (ImageView)findViewById(R.id.record_anmi_view);
        recordAnimView.setBackgroundResource(R.drawable.record_animation);
        recordAnimation = (AnimationDrawable)recordAnimView.getBackground();

        // Recordings hide the favourite and record buttons and show the 5-second seek buttons
        // instead.
        if(store.getListType().equals("RECORDINGS"))
        {
            favButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            seekBackButton.setVisibility(View.VISIBLE);
            seekForwardButton.setVisibility(View.VISIBLE);
        }

        stationTitleView = (TextView) findViewById(R.id.station_title);
        // stations.get throws if the saved index is outside the saved list; for example, an empty
        // list with index 0 throws IndexOutOfBoundsException.
        streamUrl = stations.get(currentIndex).getUrl();
        stationName = stations.get(currentIndex).getName();
        updateFavButton(streamUrl);
        stationTitleView.setText(stationName);

        // The timestamp is taken again when each recording starts, so each recording gets its
        // own name.
        Date date = Calendar.getInstance().getTime();
        // hh is the 12-hour field, so a time of 14:05:09 gives 02-05-09 after the date part.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy_hh-mm-ss", Locale.getDefault());
        recordTimestamp = formatter.format(date);

        favButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        seekBackButton.setOnClickListener(this);
        seekForwardButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (playButton.equals(v))
        {
            // Play fetches the controller from the activity on each press and returns silently
            // while no connection exists.
            mediaController = MediaControllerCompat.getMediaController(this);
            if (mediaController == null)
            {
                return;
            }
            // A missing playback state counts as not playing, so the press sends play.
            if (mediaController.getPlaybackState() != null && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING)
            {
                mediaController.getTransportControls().pause();
            }
            else
            {
                mediaController.getTransportControls().play();
            }
        }
        else if (nextButton.equals(v))
        {
            if (mediaController != null)
            {
                mediaController.getTransportControls().skipToNext();
            }
        }
        else if (previousButton.equals(v))
        {
            if (mediaController != null)
            {
                mediaController.getTransportControls().skipToPrevious();
            }
        }
        else if (recordButton.equals(v))
        {
            recordPath = getExternalCacheDir().getAbsolutePath() + "/";
            // A new timestamp is taken only when starting. Stopping reuses the start timestamp, so
            // recordPath and recordName match the file being written.
            if(notRecording)
            {
                recordTimestamp = new SimpleDateFormat("dd-MM-yyyy_hh-mm-ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
            }
            recordName = stations.get(currentIndex).getName() + " " + recordTimestamp;
            // Station name A and timestamp T give cacheDir/A T.mp3, with a space between name and
            // timestamp.
            recordPath += recordName + ".mp3";
            if(notRecording)
            {
                recordButton.setImageResource(R.drawable.stop_record);
                recordAnimView.setVisibility(View.VISIBLE);
                recordAnimation.start();
                recordThread = new Thread(recordTask);
                recordThread.start();
            }
            else stopRecording();
            // The flag flips after either branch, so notRecording is false while the record thread
            // runs.
            notRecording = !notRecording;
        }
        else if (favButton.equals(v))
        {
            // love_ok marks a saved favourite and love an unsaved one; the stored value is the
            // current station name.
            if (!store.isFavourite(streamUrl))
            {
                favButton.setImageResource(R.drawable.love_ok);
                store.addFavourite(streamUrl, stationName);
            }
            else
            {
                favButton.setImageResource(R.drawable.love);
                store.removeFavourite(streamUrl);
            }
        }
        else if (seekForwardButton.equals(v))
        {
            // seekBy takes seconds, so 5 becomes a 5000 ms offset from the current position.
            seekBy(5);
            Toast.makeText(this,"+5 sec",Toast.LENGTH_SHORT).show();
        }
        else if (seekBackButton.equals(v))
        {
            seekBy(-5);
            Toast.makeText(this,"-5 sec",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound to the main looper, so progressUpdater touches views on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True while no recordTask thread is active; flipped by the record button and by the
     * controller callback.
     */
    public boolean notRecording = true;

    /**
     * Re-posts itself with no delay, so the elapsed time is redrawn on every main-loop pass until
     * onDestroy removes it. It needs mediaController and its playback state, since both are
     * dereferenced. The position is in milliseconds, so 65000 shows as 01:05.
     */
    public final Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            long currentPos = mediaController.getPlaybackState().getPosition();
            timeView.setText(DateUtils.formatElapsedTime(currentPos / 1000));
            handler.post(progressUpdater);
        }
    };

    /**
     * Runs on recordThread. It opens the current station's URL, creates the file at recordPath,
     * and copies the stream into it until the stream ends or stopRecording interrupts the thread.
     * A bad URL or a failed connection ends the thread before any file is created. The interrupt
     * flag is checked before each read, so a read already waiting for data finishes first.
     */
    public final Runnable recordTask = new Runnable()
    {
        @Override
        public void run()
        {
            URL url = null;

            try
            {
                url = new URL(stations.get(currentIndex).getUrl());
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                return;
            }

            try
            {
                recordStream = url.openStream();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return;
            }

            FileOutputStream fos = null;

            try
            {
                fos = new FileOutputStream(recordPath);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }

            FileOutputStream finalFos = fos;

            try
            {
                int i;
                // Copy the stream byte by byte until it ends or recording is stopped
                while(!Thread.currentThread().isInterrupted() && (i = recordStream.read()) != -1)
                {
                    finalFos.write(i);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Both streams are closed here whether copying ended normally or by exception.
                try
                {
                    recordStream.close();
                    finalFos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    public class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback
    {
        @Override
        public void onConnected()
        {
            // The controller is built from the session token first, so getMediaController on the
            // next line returns it.
            connectMediaController(mediaBrowser.getSessionToken());

            mediaController = MediaControllerCompat.getMediaController(PlayerActivity.this);
            // Connecting starts playback at once, without waiting for the play button.
            mediaController.getTransportControls().play();
            playerAnimation.start();
            playButton.setActivated(true);

            // Only an already-playing state refreshes the UI here; other states wait for
            // onPlaybackStateChanged.
            if (mediaController.getPlaybackState() != null && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING)
            {
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        @Override
        public void onConnectionFailed()
        {

        }

        @Override
        public void onConnectionSuspended()
        {

        }
    }

    public class MediaControllerCallback extends MediaControllerCompat.Callback
    {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state)
        {
            int playButtonState = state.getState();
            PlayerActivity.this.updatePlaybackState(playButtonState);
            // Any state change, including pause or skip, ends an active recording and resets the
            // flag; STATE_STOPPED also closes the screen.
            if(!notRecording)
            {
                stopRecording();
                notRecording = !notRecording;
            }
            if(state.getState() == PlaybackStateCompat.STATE_STOPPED)
                finish();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata)
        {

        }
    }

    /**
     * Stores the compat controller under the decor view tag that
     * MediaControllerCompat.getMediaController reads. It then sets the matching framework
     * controller on the activity and registers the callback that onDestroy unregisters.
     */
    public final void connectMediaController(MediaSessionCompat.Token token)
    {
        MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
        this.getWindow().getDecorView().setTag(R.id.media_controller_compat_view_tag, mediaController);
        // The cast assumes the compat token wraps a framework MediaSession.Token, which holds on
        // API 21 and up.
        setMediaController(new MediaController(this, (MediaSession.Token) mediaController.getSessionToken().getToken()));
        controllerCallback = new MediaControllerCallback();
        mediaController.registerCallback(controllerCallback);
    }

    /**
     * seekTime is in seconds and a connected controller with a playback state is required. At
     * 12000 ms, seekBy(-5) computes 12000 + (-5 * 1000) = 7000 and sends seekTo(7000).
     */
    public final void seekBy(int seekTime)
    {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(PlayerActivity.this);
        long currentPos = mediaController.getPlaybackState().getPosition();
        long newPos = currentPos + (seekTime * 1000);
        mediaController.getTransportControls().seekTo(newPos);
    }

    /**
     * Interrupting only asks the copy loop to end; the file keeps being written until its next
     * check. store.preferences is left pointing at the RECORDINGS file after this call.
     */
    public final void stopRecording()
    {
        recordThread.interrupt();
        recordButton.setImageResource(R.drawable.record);
        recordAnimView.setVisibility(View.INVISIBLE);
        recordAnimation.stop();
        // Recordings are stored as file path -> record name
        store.preferences = store.context.getSharedPreferences("jalnetix.quranradio.utils.RECORDINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor = store.preferences.edit();
        editor.putString(recordPath, recordName);
        editor.apply();
    }

    /**
     * Refreshes the screen from the session. The play button and animation follow the state, the
     * title comes from the session metadata, and the station, URL and favourite icon follow the
     * index saved in PlaybackPrefs.
     */
    public final void updatePlaybackState(int state)
    {
        boolean isPlaying;
        if(state == PlaybackStateCompat.STATE_PLAYING)
        {
            isPlaying = true;
        }
        else
        {
            isPlaying = false;
        }
        playButton.setActivated(isPlaying);
        if(isPlaying)
        {
            playerAnimation.start();
        }
        else
        {
            playerAnimation.stop();
        }
        // Each call posts another copy of the self-reposting runnable; removeCallbacks in
        // onDestroy clears all of them.
        handler.post(progressUpdater);

        stationTitleView.setText(mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        currentIndex = store.getCurrentIndex();
        streamUrl = stations.get(currentIndex).getUrl();
        stationName = stations.get(currentIndex).getName();
        updateFavButton(streamUrl);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // stop receiving session callbacks
        if(MediaControllerCompat.getMediaController(this) != null && controllerCallback != null)
        {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        mediaBrowser.disconnect();
        // A recording still running is stopped and saved when the screen is destroyed.
        if(!notRecording)
        {
            stopRecording();
        }
        // Removes the pending progressUpdater posts so it stops touching this activity's views.
        handler.removeCallbacks(progressUpdater);
    }

    public final void updateFavButton(String streamUrl)
    {
        if(store.isFavourite(streamUrl)) favButton.setImageResource(R.drawable.love_ok);
        else favButton.setImageResource(R.drawable.love);
    }

    @Override
    public void onBackPressed()
    {
        Intent intent;
        // Back returns to the list type saved in PlaybackPrefs; any value other than FAVOURITES or
        // RECORDINGS goes to StationsActivity.
        if(store.getListType().equals("FAVOURITES"))
        {
            intent = new Intent(this, FavouriteActivity.class);
        }
        else if(store.getListType().equals("RECORDINGS"))
        {
            intent = new Intent(this, RecordsActivity.class);
        }
        else
        {
            intent = new Intent(this, StationsActivity.class);
        }
        startActivity(intent);
        // An active recording is stopped and saved before the screen finishes.
        if(!notRecording)
        {
            stopRecording();
        }
        finish();
    }
}
