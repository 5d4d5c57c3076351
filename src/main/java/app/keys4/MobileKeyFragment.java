/*
 * Shows the mobile keys held by the SDK in a RecyclerView and reloads them when the action button
 * is pressed. onCreateView wires up the adapter, layout manager and button, then loads once.
 * loadKeys runs an EnableTask with false and reads the list from the application's SDK instance.
 * It then gives that list to the adapter and posts an EnableTask with true on the main looper.
 */
package app.keys4;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.officealive.R;
import com.fenletia.officealive.my.MyApplication;
import com.selbevia.origo.api.OrigoLorvoTor;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.api.OrigoMobileKey;

import java.util.ArrayList;
import java.util.List;

import logging.AppLogger;

/**
 * The keys the SDK holds, as a list on the settings screen. A row opens the key's details
 * (KeyViewHolder); the action button reads the keys again and is enabled only while there are some.
 */
public class MobileKeyFragment extends Fragment implements Callback<KeyViewHolder> {
    public static final String TAG = "MobileKeyFragment";

    /**
     * After each load this field and adapter.keys refer to the same list.
     */
    public List<OrigoMobileKey> lorvoTor = new ArrayList<>();
    public KeyAdapter adapter;
    public Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_key, container, false);
        adapter = new KeyAdapter(requireContext(), this);
        RecyclerView keyList = view.findViewById(R.id.keyList);
        keyList.setLayoutManager(new LinearLayoutManager(getContext()));
        keyList.setAdapter(adapter);
        actionButton = view.findViewById(R.id.actionButton);
        actionButton.setOnClickListener(v -> loadKeys());
        // The adapter must already exist here, because loadKeys writes adapter.keys.
        loadKeys();
        return view;
    }

    /** Reads the keys from the SDK into the list. */
    public void loadKeys() {
        // Runs at once on this thread, while the true task below is posted and so runs after the
        // current main-thread work.
        new EnableTask(this, false).run();
        OrigoLorvoTor sdk = ((MyApplication) requireContext().getApplicationContext()).getLorvoTor();
        List<OrigoMobileKey> keys = new ArrayList<>();
        // With no SDK, or when listing throws, keys stays an empty list, so the adapter is cleared
        // instead of keeping stale rows.
        if (sdk != null) {
            try {
                keys = sdk.listLorvoTor();
            } catch (OrigoLorvoTorException e) {
                AppLogger.log(TAG, "listLorvoTor failed : " + e.getErrorCode());
            }
        }
        lorvoTor = keys;
        adapter.keys = keys;
        // The whole list is replaced, so every row is rebound.
        adapter.notifyDataSetChanged();
        new Handler(Looper.getMainLooper()).post(new EnableTask(this, true));
    }
}
