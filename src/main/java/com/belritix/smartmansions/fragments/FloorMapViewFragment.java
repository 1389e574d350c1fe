/*
 * Shows one floor map, decoded from a file path, in a TouchImageView sized to the whole display.
 * The path is restored from the arguments each time the view is created. The enlarge button asks
 * the host FloorMapActivity to zoom from that button's position. On detach, the image and the path
 * are dropped.
 */
package com.belritix.smartmansions.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.displayingbitmaps.ui.TouchImageView;

public class FloorMapViewFragment extends Fragment {

    public static final String TAG = "FloorMapViewFragment -";
    private static final String ARG_FLOOR_MAP_PATH = "floor_map_path";

    private TouchImageView mMapView;
    private ImageView mEnlargeButton;
    private String mFloorMapPath;

    public FloorMapViewFragment() {

    }

    /**
     * The path is kept in the arguments too, so a fragment the framework recreates through the
     * empty constructor gets it back.
     */
    public FloorMapViewFragment(String floorMapPath) {
        mFloorMapPath = floorMapPath;
        Bundle arguments = new Bundle();
        arguments.putString(ARG_FLOOR_MAP_PATH, floorMapPath);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            mFloorMapPath = getArguments().getString(ARG_FLOOR_MAP_PATH);
        }
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.floor_map_fragment, container ,false);
        // The image view is sized to the full display in pixels, not to the container, so it can
        // be larger than the space the layout gives the fragment.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mMapView = (TouchImageView) view.findViewById(R.id.floor_map_image);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        mMapView.setLayoutParams(layoutParams);
        // createFromPath returns null when the file is missing or cannot be decoded, and the map
        // then shows nothing.
        Drawable d = Drawable.createFromPath(mFloorMapPath);
        mMapView.setImageDrawable(d);

        mEnlargeButton = (ImageView) view.findViewById(R.id.enlarge_button);
        mEnlargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other host ignores the click.
                if (FloorMapActivity.class.isInstance(getActivity())) {
                    ((FloorMapActivity) getActivity()).
                            zoomImageFromThumb(v, mFloorMapPath);
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the drawable so its bitmap is no longer held once the fragment is detached. There
        // is no image view when the view was never created.
        if (mMapView != null) {
            mMapView.setImageDrawable(null);
            mMapView = null;
        }
        // A later reattach still finds the path, because onCreateView reads it again from the
        // arguments.
        mFloorMapPath = null;
    }

    /**
     * Nothing extra is saved, because the path already lives in the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
