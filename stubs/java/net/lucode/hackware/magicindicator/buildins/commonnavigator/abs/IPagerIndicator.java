// Small stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator), written from this app's callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    /** Places the indicator between two title views; offset 0 means fully under {@code from}. */
    void onPageScrolled(View from, View to, float offset);
}
