/*
 * Line pager indicator from the MagicIndicator library; it adds only a context constructor and
 * changes none of the parent's behavior.
 */
package com.dramevio.facecamera.weight;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class LinePagerIndicatornew extends LinePagerIndicator {
    public LinePagerIndicatornew(Context context) {
        super(context);
    }
}
