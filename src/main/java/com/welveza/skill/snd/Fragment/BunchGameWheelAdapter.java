package com.welveza.skill.snd.Fragment;

import android.graphics.drawable.Drawable;

import com.lukedeighton.wheelview.adapter.WheelAdapter;

/**
 * Wheel adapter that reads bunchLottoFragment.bunchGameLogos on every call, so list changes show up
 * on the next query. Positions must be 0 to size-1.
 */
class BunchGameWheelAdapter implements WheelAdapter {
    final BunchLottoFragment bunchLottoFragment;

    BunchGameWheelAdapter(BunchLottoFragment bunchLottoFragment) {
        this.bunchLottoFragment = bunchLottoFragment;
    }

    @Override
    public Drawable getDrawable(int position) {
        return bunchLottoFragment.bunchGameLogos.get(position);
    }

    @Override
    public int getCount() {
        return bunchLottoFragment.bunchGameLogos.size();
    }
}
