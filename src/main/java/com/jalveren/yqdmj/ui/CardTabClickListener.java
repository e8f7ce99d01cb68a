/*
 * Switches the card screen between its experience and charm tabs. Each click restyles both tab
 * buttons, both label images, both count colors and the title and gift colors. It then shows one
 * item panel and hides the other. The two branches mirror each other resource for resource, so a
 * view added to one must be added to the other.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.mahjong.R;

public final class CardTabClickListener implements View.OnClickListener {
	
	final MyselfCard card;

	public CardTabClickListener(MyselfCard myselfCard) {
		this.card = myselfCard;
	}
	
	public final void onClick(View view) {
        switch (view.getId()) {
        // Experience selected: its tab and label get the checked drawables, the charm ones get the
        // unchecked drawables, the titles take the gift-count color and the gift count takes the
        // title color.
        case R.id.experience_click:
        	card.experienceClick.setBackgroundResource(R.drawable.app_card_checked_page);
        	card.charmClick.setBackgroundResource(R.drawable.app_card_check_page);
        	card.experienceImg.setBackgroundResource(R.drawable.app_card_checked_experience_txt);
        	card.experienceCount.setTextColor(card.getResources().getColor(R.color.experience_and_charm_count_checked));
        	card.titleAll.setTextColor(card.getResources().getColor(R.color.card_gift_count));
        	card.titleName.setTextColor(card.getResources().getColor(R.color.card_gift_count));
        	card.charmImg.setBackgroundResource(R.drawable.app_card_check_charm_txt);
        	card.charmCount.setTextColor(card.getResources().getColor(R.color.experience_and_charm_count_check));
        	card.giftCount.setTextColor(card.getResources().getColor(R.color.card_tital));
        	// Only one panel is visible at a time; GONE also removes the hidden panel from layout.
        	card.experienceItem.setVisibility(View.VISIBLE);
        	card.charmItem.setVisibility(View.GONE);
            break;
        // Charm selected: the exact reverse of the experience branch, with every checked and
        // unchecked drawable and the title and gift colors swapped; ids other than the two tabs
        // change nothing.
        case R.id.charm_click:
        	card.experienceClick.setBackgroundResource(R.drawable.app_card_check_page);
        	card.charmClick.setBackgroundResource(R.drawable.app_card_checked_page);
        	card.experienceImg.setBackgroundResource(R.drawable.app_card_check_experience_txt);
        	card.experienceCount.setTextColor(card.getResources().getColor(R.color.experience_and_charm_count_check));
        	card.titleAll.setTextColor(card.getResources().getColor(R.color.card_tital));
        	card.titleName.setTextColor(card.getResources().getColor(R.color.card_tital));
        	card.charmImg.setBackgroundResource(R.drawable.app_card_checked_charm_txt);
        	card.charmCount.setTextColor(card.getResources().getColor(R.color.experience_and_charm_count_checked));
        	card.giftCount.setTextColor(card.getResources().getColor(R.color.card_gift_count));
        	card.experienceItem.setVisibility(View.GONE);
        	card.charmItem.setVisibility(View.VISIBLE);
        	break;
        }
    }
}
