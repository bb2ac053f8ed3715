package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.view.View;

/**
 * A page of a game's view pager. The main game fragment calls onPageSelectFragmentlode with
 * "RESET" when the page is shown again or the draw changes, so the page clears its selection.
 */
public interface ClickableFragment {

    void onClick(View view, Activity activity);

    void onPageSelectFragmentlode(Activity activity, String tag);
}
