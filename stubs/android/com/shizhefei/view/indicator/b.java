// Stand-in for the indicator library (com.shizhefei.view.indicator): the obfuscated name of the
// Indicator interface (a row of tabs), implemented by FixedIndicatorView.
package com.shizhefei.view.indicator;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public interface b {
    void setScrollBar(ScrollBar scrollBar);

    void setOnTransitionListener(OnTransitionTextListener listener);
}
