package cn.vallatro.yuzhi.view;

import android.view.View;

/**
 * Factory interface for creating a {@link ScrollDetectors.ScrollDetector}.
 */
public interface ScrollDetectorFactory {
    /**
     * Creates a {@link ScrollDetectors.ScrollDetector} instance.
     *
     * @param listView the view to track scroll state
     * @return the ScrollDetector for the view's scroll state
     */
	 ScrollDetectors.ScrollDetector newScrollDetector(final View listView);
}
