package com.jalveren.yqdmj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.payment.ActivityInitializer;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.yqdmj.model.LoginInfo2;

import java.util.List;

/**
 * Lists top-up offers. The row at position N buys offer N through payHelper.
 */
public final class TopUpAdapter extends BaseAdapter 
{
	private List items = null;
	private LayoutInflater inflater=null;
	ActivityInitializer payHelper = null;
	private Activity activity;
	
	public TopUpAdapter(Activity paramActivity, List items)
	{
    	this.activity = paramActivity;
    	this.inflater = LayoutInflater.from(paramActivity);
    	this.items=items;
    	this.payHelper = new ActivityInitializer ( paramActivity );
	}
	
	/**
	 * After release, buy taps do nothing, because the click handlers check payHelper for null.
	 */
	public final void release ()
	{
		payHelper.close ();
		payHelper = null;
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) 
	{
		TopUpViewHolder holder;
		if (view==null)
		{
			holder=new TopUpViewHolder (this);
			
			view=inflater.inflate(R.layout.top_up_item, null);
			
			holder.headView=(ImageView)view.findViewById(R.id.head);
			holder.basicGoldView
				=(TextView)view.findViewById(R.id.basic_gold);
			holder.priceView=(TextView)view.findViewById(R.id.price);
			holder.buyButton=(ImageButton)view.findViewById(R.id.buy);
			
			holder.explainLayout
				=(LinearLayout)view.findViewById(R.id.top_up_item_explain);
			
			holder.buyButton.setOnClickListener(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View paramAnonymousView) 
					{
						// Rapid repeated taps are ignored so that one press starts only one
						// purchase.
						if(!GameDataUtil.isRapidClick() && payHelper != null)
							payHelper.purchase (position);
					}
			
				});
			view.setTag(holder);
		} 
		else 
		{
			holder=(TopUpViewHolder)view.getTag();
			// This rebinds the listener so that a recycled view buys the offer at its current
			// position.
			holder.buyButton.setOnClickListener(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View paramAnonymousView) 
					{
						if(!GameDataUtil.isRapidClick() && payHelper != null)
							payHelper.purchase (position);
					}
			
				});
		}
		
		// Hidden first because views are recycled, then shown again only for the first offer.
		holder.explainLayout.setVisibility (View.GONE);
		if (position==0)
		{
			holder.headView.setBackgroundResource(R.drawable.app_2_gold);
			holder.basicGoldView.setText 
				(((LoginInfo2)items.get(position)).getDeviceId());
			holder.priceView.setText
				(((LoginInfo2)items.get(position)).getAuthToken());
			holder.explainLayout.setVisibility (View.VISIBLE);
		}
		else if (position==1)
		{
			holder.headView.setBackgroundResource(R.drawable.app_5_gold);
			holder.basicGoldView.setText 
				(((LoginInfo2)items.get(position)).getDeviceId());
			holder.priceView.setText
				(((LoginInfo2)items.get(position)).getAuthToken());
		}
		else if (position==2)
		{
			holder.headView.setBackgroundResource(R.drawable.app_10_gold);
			holder.basicGoldView.setText 
				(((LoginInfo2)items.get(position)).getDeviceId());
			holder.priceView.setText
				(((LoginInfo2)items.get(position)).getAuthToken());
		}
		else if (position==3)
		{
			holder.headView.setBackgroundResource(R.drawable.app_30_gold);
			holder.basicGoldView.setText 
				(((LoginInfo2)items.get(position)).getDeviceId());
			holder.priceView.setText
				(((LoginInfo2)items.get(position)).getAuthToken());
		}
		else if (position==4)
		{
			holder.headView.setBackgroundResource(R.drawable.app_50_gold);
			holder.basicGoldView.setText 
				(((LoginInfo2)items.get(position)).getDeviceId());
			holder.priceView.setText
				(((LoginInfo2)items.get(position)).getAuthToken());
		}
		else if (position==5)
		{
			// Positions 4 and 5 share the same icon.
			holder.headView.setBackgroundResource(R.drawable.app_50_gold);
			holder.basicGoldView.setText 
				(((LoginInfo2)items.get(position)).getDeviceId());
			holder.priceView.setText
				(((LoginInfo2)items.get(position)).getAuthToken());
		}
		else if (position==6)
		{
			holder.headView.setBackgroundResource(R.drawable.app_100_gold);
			// Only position 6 takes its gold text from getUserName instead of getDeviceId.
			holder.basicGoldView.setText 
				(((LoginInfo2)items.get(position)).getUserName());
			holder.priceView.setText
				(((LoginInfo2)items.get(position)).getAuthToken());
		}
		return view;
	}

}
