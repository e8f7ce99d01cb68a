/*
 * Routes clicks on the user's card screen. Back finishes it, and the edit button opens MyselfEdit.
 * The concern item opens ConcernMe, and tapping the head opens LookHead with a face id.
 */
package com.jalveren.yqdmj.ui;

import android.content.Intent;
import android.view.View;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

public final class MyselfCardClickListener implements View.OnClickListener {

	final MyselfCard card;

    public MyselfCardClickListener(MyselfCard myselfCard) {
		card = myselfCard;
	}

	public final void onClick(View view) {
    	// Stays null for back and for unknown ids; each opening branch creates its own Intent.
    	Intent intent = null;
        switch (view.getId()) {
        case R.id.btn_back:
        	card.finish();
            break;
        case R.id.btn_edit_card:
            intent = new Intent(card, MyselfEdit.class);
            card.startActivity(intent);
        	break;
		case R.id.myslef_card_concern:
			intent = new Intent(card, ConcernMe.class);
            card.startActivity(intent);
			break;
		case R.id.myself_card_head:
			intent = new Intent(card, LookHead.class);
            // The "FaceId" extra is filled from userInfo.getVipLevel().
            intent.putExtra("FaceId", ApplicationContext.userInfo.getVipLevel());
            card.startActivity(intent);
			break;
        }
    }

}
