/*
 * Handles the gift screen's confirm button. It gives each gift whose checked state is true,
 * matched by index into the global gift list. If nothing was given, it shows a "nothing chosen"
 * toast.
 */
package com.jalveren.mahjong.game;

import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;
import com.jalveren.yqdmj.adapter.GiftAdapter;

public final class GiftClickListener implements View.OnClickListener
{

  final GamingGiftList giftList;

  public GiftClickListener(GamingGiftList gamingGiftList)
  {
    giftList = gamingGiftList;
  }

  public final void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.btn_demand_ok:
      {
        // The loop runs over the global gift list size, so the adapter's checked-state list needs
        // an entry for each of those indexes.
        for (int i = 0; i < ApplicationContext.giftList.size(); i++)
        {
          if (((Boolean) GiftAdapter.getCheckedStates().get(i)).booleanValue())
          {
            giftList.giveGift(i);
            giftList.sending = true;
          }
        }
        // sending is set true inside the loop whenever a checked gift is given, so it is still
        // false here only if no gift was given.
        if (!giftList.sending)
        {
          ToastHelper.showToastResId(giftList.getApplicationContext(), R.string.give_no_choose, 1000);
          giftList.sending = false;
        }
        break;
      }
    }
  }
}
