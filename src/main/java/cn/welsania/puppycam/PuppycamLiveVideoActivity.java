/*
 * Runs a live-video screen for a camera device that also takes feed commands: it connects the
 * embedded camera view to the device passed in the launching intent and turns icon taps into tasks
 * submitted to the camera session. Local broadcasts link it to other screens: it listens for
 * device edits, device deletion and feed-plan requests, and it sends out feed-plan data and
 * password updates. Recording, screenshots and the microphone first go through runtime permission
 * requests, and onRequestPermissionsResult resumes the action when access is granted. The
 * recording and microphone flags are state shared by the icon refresh, state saving and onDestroy.
 * The layout switches between a 4:3 portrait frame and full-screen landscape.
 */
package cn.welsania.puppycam;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.welsania.puppycam.database.PuppycamDevice;
import cn.welsania.puppycam.views.PickerWheelView;
import cn.welsania.puppycam.views.PuppycamRecordView;
import cn.welsania.puppycam.views.PuppycamVideoView;
import cn.welsania.tklive.p2p.bean.DeviceInfo;
import cn.welsania.tklive.views.IPCamView;
import cn.welsania.tklive.views.MyLandscapeImageView;
import cn.welsania.tklive.views.MyPortraitImageView;

import app.device.sync.LightStatusIconsActivity;
import app.dialog.DialogHelper;
import app.dialog.DismissButtonListener;
import app.dialog.WheelConfirmListener;
import app.device.sync.tasks.SaveVideoToGalleryTask;
import app.p2p.camera.session.CameraSession;
import app.p2p.camera.session.FeedPlanRequestTask;
import app.p2p.camera.session.FeedPlanSetTask;
import app.p2p.camera.session.PetFeedTask;
import app.p2p.camera.session.SpeakStartTask;
import app.p2p.camera.session.VideoStopTask;
import app.camera.stream.Mp4Recorder;
import app.camera.stream.VideoReceiver;
import app.core.live.ui.listeners.FeedPlanDataListener;
import app.core.live.ui.listeners.PasswdListener;
import app.core.live.ui.listeners.SettingsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

/**
 * Implements three listener interfaces so the video view can report password requests, device info
 * and config, and feed-plan data back to this activity; onCreate registers it for all three.
 */
public final class PuppycamLiveVideoActivity extends LightStatusIconsActivity implements PasswdListener, SettingsListener,
        FeedPlanDataListener {
    /**
     * Created on first use by findCachedView and maps a view id to the view found for it.
     */
    public HashMap<Integer, View> viewCache;
    /**
     * Read from the launching intent in onCreate, replaced by the update broadcasts and by
     * restored state. When it is null, onCreate makes no connection attempt.
     */
    public PuppycamDevice device;

    /**
     * Registered in onCreate for exactly the five actions below and unregistered in onDestroy; any
     * other action matches no case and is ignored.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or a missing action does nothing.
            String action = intent != null ? intent.getAction() : null;
            if (action != null) {
                switch (action) {
                    case "action.update.info": {
                        // The field is overwritten first, so a broadcast without a device extra
                        // leaves it null and leaves the name label unchanged.
                        device = intent.getParcelableExtra("device");
                        PuppycamDevice device = PuppycamLiveVideoActivity.this.device;
                        if (device != null) {
                            TextView tvDeviceName = (TextView) findCachedView(R.id.tvDeviceName);
                            tvDeviceName.setText(device.title);
                        }
                        break;
                    }
                    case "action.update.password": {
                        // Only the stored device is replaced and no reconnect happens here. The
                        // password dialog in onPasswordRequested reconnects by itself and then
                        // sends this same action, which this receiver also gets.
                        device = intent.getParcelableExtra("device");
                        break;
                    }
                    case "action.delete.device":
                        // Deleting the device on another screen closes this one.
                        finish();
                        break;

                    case "action.feed.plan.get.request":
                        // Asks the device for its feed plan. onFeedPlanReceived, the listener
                        // callback registered in onCreate, republishes plan bytes as the
                        // get.response action.
                        PuppycamVideoView liveViewContainer =
                                (PuppycamVideoView) findCachedView(R.id.liveViewContainer);
                        // Each link in the chain from container to session may be missing, for
                        // example before a connection exists, and a missing link drops the request
                        // without any message.
                        if (liveViewContainer != null) {
                            IPCamView ipcamView = liveViewContainer.getIpCamView();
                            if (ipcamView != null) {
                                CameraSession connection = ipcamView.connection;
                                if (connection != null) {
                                    connection.submitTask(new FeedPlanRequestTask(connection));
                                }
                            }
                        }
                        break;

                    case "action.feed.plan.set.request":
                        // Without plan bytes the set request is ignored; the bytes are passed to
                        // the task unchanged.
                        byte[] planByte = intent.getByteArrayExtra("plan_byte");
                        if (planByte != null) {
                            PuppycamVideoView container1 =
                                    (PuppycamVideoView) findCachedView(R.id.liveViewContainer);
                            if (container1 != null) {
                                IPCamView ipcamView = container1.getIpCamView();
                                if (ipcamView != null) {
                                    CameraSession connection = ipcamView.connection;
                                    if (connection != null) {
                                        connection.submitTask(new FeedPlanSetTask(connection, planByte));
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    };

    public final String TAG = PuppycamLiveVideoActivity.class.getSimpleName();
    /**
     * deviceInfo and config stay null until the video view reports them, and the settings menu
     * forwards them as they are.
     */
    public DeviceInfo deviceInfo;
    public String config;
    /**
     * True from startRecording until the stop branch of onRecordOnClick; it is saved and restored
     * across recreation.
     */
    public boolean recording;
    /**
     * Becomes true only after RECORD_AUDIO is granted (request code 702) and becomes false in the
     * stop branch of iconMicClick.
     */
    public boolean micEnabled;

    /**
     * Shows a picker wheel of feed counts and sends the chosen count to the session as a
     * PetFeedTask.
     */
    public final void onFeedOnClick(View view) {
        DialogHelper.ValueCallback listener = new DialogHelper.ValueCallback() {
            @Override
            public void onValueSelected(String value) {
                // The picker offers only the strings "1" to "6", so parsing succeeds; the n > 0
                // guard drops any zero or negative value.
                int n = Integer.parseInt(value);
                if (n > 0) {
                    CameraSession connection = ((PuppycamVideoView)
                            findCachedView(R.id.liveViewContainer)).getIpCamView().connection;
                    if (connection != null) {
                        connection.submitTask(new PetFeedTask(connection, n));
                    }
                }
            }
        };
        ArrayList<String> list = new ArrayList<>();
        // Builds the six choices "1" through "6".
        for (int i = 1; i <= 6; i++) {
            list.add("" + i);
        }
        // Inflated without a parent, so the dialog window's attributes set below decide the width.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_picker_wheel, null);
        // Any exception during setup is printed, and the dialog may then not appear.
        try {
            PickerWheelView pickerWheelView = (PickerWheelView) dialogView.findViewById(R.id.pickerWheelView);
            pickerWheelView.setData(list);
            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            // The same title and unit strings are also passed to WheelConfirmListener along with
            // the list.
            tvTitle.setText("出食数量");
            TextView tvUnit = (TextView) dialogView.findViewById(R.id.tvUnit);
            tvUnit.setText("份");
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTransNoTitle);
            // Sets the picker layout as the dialog's content view
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            ((Button) dialogView.findViewById(R.id.btnOK))
                    .setOnClickListener(new WheelConfirmListener(pickerWheelView, dialog, this, list, "出食数量", "份", listener));
            ((Button) dialogView.findViewById(R.id.btnCancel)).setOnClickListener(new DismissButtonListener(dialog));
            // The window is sized after show(), once the dialog's window has been set up.
            dialog.show();
            Resources resources = getResources();
            // 60dp horizontal padding, converted to pixels
            int padding = (int) (60 * resources.getDisplayMetrics().density + 0.5F);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // MATCH_PARENT, so the dialog spans the screen width minus the decor
                // padding.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
                // The padding goes on both sides of the decor view, so the full-width dialog is
                // inset by that many pixels on the left and right.
                window.getDecorView().setPadding(padding, 0, padding, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles recording. When recording, it stops and saves the file; otherwise it asks for
     * storage permission below Android Q (the result comes back as code 603) or starts at once.
     */
    public final void onRecordOnClick(View view) {
        if (recording) {
            Log.d("Test", "stopRecordMp4");
            // Cleared first, so the record view's max-time callback set in startRecording sees
            // false and does not re-enter.
            recording = false;
            PuppycamVideoView vvContainer = (PuppycamVideoView) findCachedView(R.id.liveViewContainer);
            PuppycamRecordView recordView = (PuppycamRecordView) vvContainer.findViewById(R.id.recordView);
            recordView.setVisibility(View.INVISIBLE);
            ((ImageView) recordView.findViewById(R.id.pointRecord)).clearAnimation();
            ImageView pointRecord = (ImageView) recordView.findViewById(R.id.pointRecord);
            pointRecord.setAlpha(1.0f);
            // Cancelling the view's timer stops its max-time callback from firing after a manual
            // stop.
            Timer timer = recordView.timer;
            if (timer != null) {
                timer.cancel();
            }
            IPCamView ipCamView = (IPCamView) vvContainer.findViewById(R.id.ipcamView);
            // The stopped flag and the interrupt together ask the recorder thread to end;
            // dispatchPackets is cleared only after the join returns.
            if (ipCamView.dispatchPackets) {
                Mp4Recorder recorder = ipCamView.recorder;
                if (recorder != null) {
                    recorder.stopped = true;
                    recorder.interrupt();
                    // The file is handed to the gallery below, so the recorder must finish it first.
                    try {
                        recorder.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ipCamView.dispatchPackets = false;
            }

            // A null recordFile means nothing was written, so there is no gallery save and no
            // toast.
            File recordFile = vvContainer.recordFile;
            if (recordFile != null) {
                if (vvContainer.isAndroidQOrLater()) {
                    // Copies the recording into the gallery on a background coroutine
                    BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SaveVideoToGalleryTask(recordFile, null, vvContainer));
                } else {
                    Context context = vvContainer.getContext();
                    String absolutePath = recordFile.getAbsolutePath();
                    // Before Android Q, the media scanner broadcast indexes the file where it
                    // already is, so no copy is made.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(absolutePath))));
                }
            }

            // On Android Q and later the toast appears as soon as the copy is launched, before the
            // coroutine finishes.
            if (vvContainer.recordFile != null) {
                Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
                toast.setText("已保存至相册");
                toast.show();
            }

            updateRecordIcons();
        } else {
            // Only versions below Q request storage access; case 603 of onRequestPermissionsResult
            // then calls startRecording.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE}, 603);
            } else {
                startRecording();
            }
        }
    }

    public final void onGalleryOnClick(View view) {
        // Opens any app that handles a video directory type, so no device file is passed in.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setType("vnd.android.cursor.dir/video");
        startActivity(viewIntent);
    }

    public final void takePicOnClick(View view) {
        // Same split as recording: below Q the screenshot waits for request code 602, and from Q
        // on it is saved directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE}, 602);
        } else {
            PuppycamVideoView vvContainer = (PuppycamVideoView) findCachedView(R.id.liveViewContainer);
            vvContainer.saveScreenshot();
        }
    }

    /**
     * Turning the mic off takes effect at once. Turning it on waits for the RECORD_AUDIO result
     * (702), which submits SpeakStartTask and sets the flag, and that result arrives even when the
     * permission was already granted.
     */
    public final void iconMicClick(View view) {
        if (micEnabled) {
            Log.d("Test", "stopSpeak");
            CameraSession connection = ((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).getIpCamView().connection;
            if (connection != null) {
                connection.stopSpeak();
            }
            micEnabled = false;
            updateMicIcons();
        } else {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 702);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back leaves full screen instead of closing the screen.
        if (((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).isLandscape()) {
            ((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).toggleFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than portrait or landscape change nothing. onCreate also calls this
        // method directly when the view starts in landscape.
        int n = newConfig.orientation;
        if (n != Configuration.ORIENTATION_PORTRAIT) {
            if (n == Configuration.ORIENTATION_LANDSCAPE) {
                hideSystemUi();
                View appBarLayout = findViewById(R.id.appBarLayout);
                appBarLayout.setVisibility(View.GONE);
                // MATCH_PARENT both ways. The ratio is cleared so the video fills the
                // whole screen in landscape.
                ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                // An empty ratio removes the 4:3 constraint that the portrait branch sets.
                lp.dimensionRatio = "";
                lp.topToBottom = R.id.parent;
                PuppycamVideoView liveViewContainer = (PuppycamVideoView) findCachedView(R.id.liveViewContainer);
                liveViewContainer.setLayoutParams(lp);
            }
        } else {
            View appBarLayout = findViewById(R.id.appBarLayout);
            appBarLayout.setVisibility(View.VISIBLE);
            showSystemUi();
            // A MATCH_CONSTRAINT height with the "h,4:3" ratio lets the constraint derive it from the
            // width. For example, a width of 1080 px gives a height of 810 px.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            lp.dimensionRatio = "h,4:3";
            // In portrait the frame sits directly under the guideline_live guideline.
            lp.topToBottom = R.id.guideline_live;
            PuppycamVideoView liveViewContainer = (PuppycamVideoView) findCachedView(R.id.liveViewContainer);
            liveViewContainer.setLayoutParams(lp);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must exist before findCachedView runs, since the cache stores whatever
        // findViewById returns.
        setContentView(R.layout.activity_live_video);

        device = getIntent().getParcelableExtra("device");
        // Logs only whether a password is present, never its value.
        Log.d(TAG, "device password set: " + (device != null && device.password != null));

        PuppycamVideoView liveViewContainer = (PuppycamVideoView) findCachedView(R.id.liveViewContainer);
        createControllerInsets(liveViewContainer);

        setupToolbar("智能喂食器控制台");
        PuppycamDevice device = this.device;
        // With no device, the name label stays unset and no connection is attempted.
        if (device != null) {
            TextView tvDeviceName = (TextView) findCachedView(R.id.tvDeviceName);
            tvDeviceName.setText(device.title);
            ((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).getIpCamView()
                    .connectCamera(device.deviceId, device.password);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.update.info");
        filter.addAction("action.update.password");
        filter.addAction("action.delete.device");
        filter.addAction("action.feed.plan.get.request");
        filter.addAction("action.feed.plan.set.request");
        // Local broadcasts reach receivers only inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // When the view starts in landscape, no configuration change will arrive, so the landscape
        // layout is applied here.
        if (((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).isLandscape()) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            onConfigurationChanged(configuration);
        }

        ((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).setPasswdListener(this);
        ((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).setSettingsListener(this);
        ((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).setFeedPlanDataListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar's up arrow through onBackPressed, so in landscape it leaves full
        // screen instead of closing the screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop listening, release the decoder, stop the video stream and send a
        // stop task, interrupt the video thread, stop audio and speaking, close the IO thread,
        // then end any recording.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        IPCamView ipCamView = ((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).getIpCamView();
        ipCamView.decoder.release();
        CameraSession connection = ipCamView.connection;
        if (connection != null) {
            VideoReceiver videoReceiver = connection.videoReceiver;
            if (videoReceiver != null) {
                // Setting the stopped flag ends the receiver, and nulling the field detaches it
                // before VideoStopTask is queued.
                videoReceiver.stopped = true;
                connection.videoReceiver = null;
                connection.submitTask(new VideoStopTask(connection));
            }
            Thread workerThread = connection.videoThread;
            if (workerThread != null) {
                try {
                    workerThread.interrupt();
                    connection.videoThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            connection.stopAudio();
            connection.stopSpeak();
            connection.closeIoThread();
        }
        // Stops an unfinished recording when the screen closes, just as a manual stop does: the
        // record timer ends and the file goes to the gallery.
        if (recording) {
            onRecordOnClick(null);
        }
        // In the stop path above, dispatchPackets is already false, so this part acts only when
        // packets are still going to the recorder, and unlike that path it does not join the
        // recorder thread.
        if (ipCamView.dispatchPackets) {
            Mp4Recorder recorder = ipCamView.recorder;
            if (recorder != null) {
                recorder.stopped = true;
                recorder.interrupt();
            }
            ipCamView.dispatchPackets = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the settings item is handled here; everything else goes to the superclass.
        if (item.getItemId() != R.id.action_settings) {
            result = super.onOptionsItemSelected(item);
        } else {
            // deviceInfo and config are forwarded even when still null, that is, before the video
            // view has reported them.
            Intent intent = new Intent(this, PuppycamInfoActivity.class);
            intent.putExtra("device", device);
            intent.putExtra("info", this.deviceInfo);
            intent.putExtra("config", this.config);
            startActivity(intent);
            result = true;
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to onBackPressed, so landscape leaves full screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs before onResume, so the restored flags are in place when onResume refreshes the
        // icons. The saved device overrides the intent copy read in onCreate, including a password
        // typed into the dialog.
        this.device = savedInstanceState.getParcelable("device");
        this.recording = savedInstanceState.getBoolean("record_status", false);
        this.micEnabled = savedInstanceState.getBoolean("mic_status", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings both icon pairs in line with the flags, which may have been restored.
        updateRecordIcons();
        updateMicIcons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The device is saved along with any password set on it by the password dialog.
        outState.putParcelable("device", device);
        outState.putBoolean("record_status", this.recording);
        outState.putBoolean("mic_status", this.micEnabled);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bar state is applied again each time focus returns, matching the current
        // orientation.
        if (hasFocus) {
            if (((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).isLandscape()) {
                hideSystemUi();
            } else {
                showSystemUi();
            }
        }
    }

    public final void hideSystemUi() {
        Window win = getWindow();
        View view = win.getDecorView();
        // Hides the status and navigation bars and lays content out behind them; sticky immersive
        // mode lets a swipe show them for a short time.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // From Android P, short-edges cutout mode lets the video extend into the display cutout
        // area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            Window window2 = getWindow();
            window2.setAttributes(layoutParams);
        }
    }

    public final void showSystemUi() {
        Window win = getWindow();
        View view = win.getDecorView();
        // Brings back only the status bar; navigation stays hidden in immersive mode.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // Caches view lookups by id
    public View findCachedView(int def) {
        // The map is created lazily on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View v = this.viewCache.get(def);
        // A null stored for an id reads as a miss, so an id that was not found is searched for
        // again on the next call.
        if (v == null) {
            v = findViewById(def);
            this.viewCache.put(def, v);
        }

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For a known code, a grant resumes the action and returns; a denial, or an empty result
        // array from a cancelled request, falls through to a toast with the matching message.
        // Unknown codes return without a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String msg;
        switch (requestCode) {
            case 702:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraSession connection = ((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).getIpCamView().connection;
                    if (connection != null) {
                        connection.submitTask(new SpeakStartTask(connection));
                    }
                    micEnabled = true;
                    updateMicIcons();
                    Log.d("Test", "startSpeak");
                    return;
                } else {
                    msg = "没有麦克风权限，无法语音通话";
                }
                break;
            case 602:
                // Only the first result is checked, although two storage permissions were
                // requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "已申请到权限");
                    ((PuppycamVideoView) findCachedView(R.id.liveViewContainer)).saveScreenshot();
                    return;
                } else {
                    msg = "没有存储权限，无法保存照片";
                }
                break;

            case 603:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "已申请到权限");
                    startRecording();
                    return;
                } else {
                    msg = "没有存储权限，无法录制视频";
                }
                break;

            default:
                return;
        }

        Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }

    public final void startRecording() {
        // The record view callback is set again on every start, and it stops the recording only
        // while the flag is still true.
        PuppycamVideoView vvContainer = (PuppycamVideoView) findCachedView(R.id.liveViewContainer);
        vvContainer.startRecord();
        // At the record view's maximum time the recording stops as the record button stops it.
        ((PuppycamRecordView) vvContainer.findViewById(R.id.recordView)).setCallback(() -> {
            if (recording) onRecordOnClick(null);
        });
        // The flag is set after startRecord, and the icons then show the selected state.
        this.recording = true;
        Log.d("Test", "startRecordMp4");
        updateRecordIcons();
    }

    /**
     * Keeps the portrait and landscape record icons in the selected state whenever recording is
     * true.
     */
    public final void updateRecordIcons() {
        ImageView iconRecord = (MyPortraitImageView) findCachedView(R.id.iconRecord);
        iconRecord.setSelected(this.recording);
        ImageView iconRecordLand = (MyLandscapeImageView) findCachedView(R.id.iconRecordLand);
        iconRecordLand.setSelected(this.recording);
    }

    /**
     * Same pattern for the mic icons, driven by micEnabled.
     */
    public final void updateMicIcons() {
        ImageView iconMic = (MyPortraitImageView) findCachedView(R.id.iconMic);
        iconMic.setSelected(this.micEnabled);
        ImageView iconMicLand = (MyLandscapeImageView) findCachedView(R.id.iconMicLand);
        iconMicLand.setSelected(this.micEnabled);
    }

    @Override
    public void onDeviceInfoReceived(DeviceInfo info) {
        // Kept only so the settings menu can pass it to the info screen.
        this.deviceInfo = info;
    }

    @Override
    public void onConfigReceived(String config) {
        this.config = config;
    }

    @Override
    public void onSettingChanged(boolean value) {
    }

    @Override
    public void onStreamClosed() {
    }

    @Override
    public void onFeedPlanReceived(byte[] data) {
        Intent intent = new Intent();
        intent.setAction("action.feed.plan.get.response");
        intent.putExtra("plan_byte", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onPasswordRequested() {
        DialogHelper.showPasswordDialog(this, new DialogHelper.PasswordCallback() {
            @Override
            public void onPasswordEntered(String password) {
                PuppycamDevice device = PuppycamLiveVideoActivity.this.device;
                if (device != null) {
                    // Changes the activity's own device object, so onSaveInstanceState keeps the
                    // new password.
                    device.password = password;
                    ((PuppycamVideoView) PuppycamLiveVideoActivity.this.findCachedView(R.id.liveViewContainer)).getIpCamView()
                            .connectCamera(device.deviceId, device.password);

                    PuppycamLiveVideoActivity activity = PuppycamLiveVideoActivity.this;
                    Intent intent = new Intent();
                    intent.setAction("action.update.password");
                    intent.putExtra("device", activity.device);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public final void onTimerOnClick(View view) {
        // Passes the current device, which may be null, to the feed-plan screen.
        Intent intent = new Intent(this, FeedPlanActivity.class);
        intent.putExtra("device", device);
        startActivity(intent);
    }
}
