/*
 * Switches the card screen between its experience and charm tabs. Each branch sets the same eleven
 * view properties to the mirror-image values of the other, so the tabs stay exclusive: one page
 * background checked, one text image checked, count colours swapped, and exactly one item layout
 * visible.
 */
package com.jalveren.yqdmj.ui;

import android.view.View;

import com.jalveren.mahjong.R;

public final class ObjectCardsTabListener implements View.OnClickListener {

	final ObjectCards cards;

	public ObjectCardsTabListener(ObjectCards cards) {
		this.cards = cards;
	}

	@Override
	public final void onClick(View clickView) {
		switch (clickView.getId()) {
		case R.id.experience_click:// 经验按钮
			cards.experienceClick
					.setBackgroundResource(R.drawable.app_card_checked_page);
			cards.charmClick
					.setBackgroundResource(R.drawable.app_card_check_page);
			cards.experienceImage
					.setBackgroundResource(R.drawable.app_card_checked_experience_txt);
			cards
					.experienceCountText
					.setTextColor(cards
							.getResources()
							.getColor(R.color.experience_and_charm_count_checked));
			// In the experience tab the two title texts take the gift-count colour while the gift
			// count takes the title colour; the charm branch swaps them back.
			cards.titleAllText.setTextColor(cards.getResources().getColor(
					R.color.card_gift_count));
			cards.titleNameText.setTextColor(cards.getResources().getColor(
					R.color.card_gift_count));
			cards.charmImage
					.setBackgroundResource(R.drawable.app_card_check_charm_txt);
			cards.charmCountText
					.setTextColor(cards.getResources().getColor(
							R.color.experience_and_charm_count_check));
			cards.giftCountText.setTextColor(cards.getResources().getColor(
					R.color.card_tital));
			// A view added to either tab must be set in both branches, or it keeps whatever state
			// the last tap left it in.
			cards.experienceItemLayout.setVisibility(View.VISIBLE);
			cards.charmItemLayout.setVisibility(View.GONE);
			break;
		case R.id.charm_click:// 魅力按钮
			cards.experienceClick
					.setBackgroundResource(R.drawable.app_card_check_page);
			cards.charmClick
					.setBackgroundResource(R.drawable.app_card_checked_page);
			cards.experienceImage
					.setBackgroundResource(R.drawable.app_card_check_experience_txt);
			cards
					.experienceCountText
					.setTextColor(cards
							.getResources()
							.getColor(R.color.experience_and_charm_count_check));
			cards.titleAllText.setTextColor(cards.getResources().getColor(
					R.color.card_tital));
			cards.titleNameText.setTextColor(cards.getResources().getColor(
					R.color.card_tital));
			cards.charmImage
					.setBackgroundResource(R.drawable.app_card_checked_charm_txt);
			cards.charmCountText
					.setTextColor(cards.getResources().getColor(
							R.color.experience_and_charm_count_checked));
			cards.giftCountText.setTextColor(cards.getResources().getColor(
					R.color.card_gift_count));
			cards.experienceItemLayout.setVisibility(View.GONE);
			cards.charmItemLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
}
