// Stand-in for the skeleton-screen library (com.ethanhua.skeleton), which no registry serves here.
// Written from the app's calls only: Skeleton.bind(view).color(..).load(..).show(), then hide().
package com.ethanhua.skeleton;

import android.view.View;

public class Skeleton {

    /** Starts a skeleton screen that will stand in the place of {@code view}. */
    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}
