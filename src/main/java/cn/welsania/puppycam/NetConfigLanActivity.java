/*
 * Lists the devices found by a local network search. The list adapter's click listener opens a
 * configuration dialog for the tapped device, and a rotating image animates on screen. A LAN
 * search task, with a result listener tied to this activity, is queued on a background executor.
 */
package cn.welsania.puppycam;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import h.lan.search.LanSearchTask;
import app.device.sync.LightStatusIconsActivity;
import app.device.sync.LanSearchResultListener;
import app.device.ui.LanSearchAdapter;

import java.util.concurrent.ExecutorService;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class NetConfigLanActivity extends LightStatusIconsActivity {

    public static final int DEFAULT_CODE = 0;

    /**
     * The executor is created on the first getValue in onCreate. Because it is single-threaded,
     * the search runs off the main thread and any later task would queue behind it.
     */
    public final Lazy executorLazy = LazyKt.lazy(ExecutorFactory.INSTANCE);

    /**
     * Built at field initialisation, so the adapter and its click listener exist before onCreate
     * binds them to the list.
     */
    public final LanSearchAdapter adapter = new LanSearchAdapter(new LanDeviceSelectListener(this));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netconfig_lan_bind);
        ConstraintLayout container = findViewById(R.id.container);
        createControllerInsets(container);
        setupToolbar("本地搜索");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ImageView gradient = findViewById(R.id.gradient);
        gradient.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_rotate_repeat));
        ((ExecutorService) executorLazy.getValue()).submit(new LanSearchTask(new LanSearchResultListener(this), 2000));
    }

}
