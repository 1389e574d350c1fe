/*
 * Lists the seven activities, one fragment and two selection activities that receive field
 * injection. Each component extending this interface implements these methods, so a target's
 * injected fields are filled when it passes itself to inject. Declaring the list once lets every
 * component type, whichever registration module it binds, inject the same targets.
 */
package com.belritix.smartmansions.app.di;

import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.AuthSplashActivity;
import com.belritix.smartmansions.DownloadTourActivity;
import com.belritix.smartmansions.SplashActivity;
import com.belritix.smartmansions.SubstopActivity;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;

/**
 * Injection targets shared by every application component; the Application holds it.
 */
public interface ApplicationComponent {

    void inject(AuthActivity activity);

    void inject(AuthSplashActivity activity);

    void inject(DownloadTourActivity activity);

    void inject(SplashActivity activity);

    void inject(SubstopActivity activity);

    void inject(TourActivity activity);

    void inject(TourMapActivity activity);

    void inject(MainMenuFragment fragment);

    void inject(SelectionHomeActivity activity);

    void inject(TourSelectionActivity activity);
}
