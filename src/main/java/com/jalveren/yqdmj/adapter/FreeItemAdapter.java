/*
 * Binds a list of RoundResult task rows to free_item views for a list widget. getView inflates a
 * view only when none is recycled, caches its child views in a FreeItemHolder via the view tag,
 * then picks a branch from getResultRank: rank 1, ranks 2 to 4, ranks 5 to 7, rank 8 and rank 9
 * each show exactly one of the five explain sections. getResultGain fills the gold text for ranks
 * 1 to 8, getResultFan and getResultBonus form the progress text for ranks 5 to 8, and
 * getResultScore decides whether the done mark shows.
 */
package com.jalveren.yqdmj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.RoundResult;

import java.util.List;

/**
 *@brief 免费任务条目适配
 */
public final class FreeItemAdapter extends BaseAdapter
{

	/**
	 * Kept as passed, not copied; getView casts each element to RoundResult, so every element must
	 * be one.
	 */
	private List          items    = null;      //条目文件
	private LayoutInflater inflater= null;      //布局填充器
	/**
	 * Used only to read the string resources that prefix the progress text of box rows.
	 */
	private Context        context = null;      //上下文对象
	
	/**
	 * @brief  构造函数，填入条目文件
	 */
	public FreeItemAdapter(Context context,List items)
	{
		super();
		this.inflater = LayoutInflater.from(context);
		this.context  = context;
		this.items    = items;
	}
	
	@Override
	public final int getCount()
	{
		return this.items.size();
	}
	
	@Override
	public final Object getItem(int position)
	{
		return this.items.get(position);
	}
	
	@Override
	public final long getItemId(int position)
	{
		// The row position doubles as the item id.
		return position;
	}
	
	@Override
	public final View getView(int position,View convertView,ViewGroup parent)
	{
		// Inflation and the findViewById lookups happen once per view; recycled views reuse the
		// holder stored with setTag.
		if(convertView == null)
		{
			// With a null parent the layout's root layout parameters are not applied from the
			// list.
			convertView     = this.inflater.inflate(R.layout.free_item,null);
			FreeItemHolder holder = new FreeItemHolder(this);
			holder.image   = (ImageView)convertView.findViewById(R.id.free_item_image);
			holder.taskType= (TextView)convertView.findViewById(R.id.free_item_task_type);
			holder.explainOne  = (LinearLayout)convertView.findViewById(R.id.free_item_explain_one);
			holder.explainTwo  = (LinearLayout)convertView.findViewById(R.id.free_item_explain_two);
			holder.explainThree= (LinearLayout)convertView.findViewById(R.id.free_item_explain_three);
			holder.explainFour = (LinearLayout)convertView.findViewById(R.id.free_item_explain_four);
			holder.explainFive = (LinearLayout)convertView.findViewById(R.id.free_item_explain_five);
			holder.explainOneGolds = (TextView)convertView.findViewById(R.id.explain_one_golds);
			holder.explainTwoGolds = (TextView)convertView.findViewById(R.id.explain_two_golds);
			holder.explainThreeGold= (TextView)convertView.findViewById(R.id.explain_three_gold);
			holder.explainFourGolds= (TextView)convertView.findViewById(R.id.explain_four_golds);
			holder.progress        = (TextView)convertView.findViewById(R.id.free_item_progress);
			holder.taskDone        = (ImageView)convertView.findViewById(R.id.free_item_task_done);
			
			convertView.setTag(holder);
		}
		
		// Read back from the tag on both paths, so a new view and a recycled view are bound the
		// same way.
		FreeItemHolder holder = (FreeItemHolder)convertView.getTag();
		// Ranks outside 1 to 9 match no branch, and the view keeps whatever a recycled row last
		// showed.
		int taskType = ((RoundResult)(this.items.get(position))).getResultRank();
		if(taskType == 1)   //注册任务
		{
			holder.image.setBackgroundResource(R.drawable.app_register_done);
			holder.taskType.setText(((RoundResult)(this.items.get(position))).getResultName());
			// Each branch sets all five explain sections, because a recycled view may still carry
			// another rank's visibility.
			holder.explainOne.setVisibility(View.VISIBLE);
			holder.explainTwo.setVisibility(View.GONE);
			holder.explainThree.setVisibility(View.GONE);
			holder.explainFour.setVisibility(View.GONE);
			holder.explainFive.setVisibility(View.GONE);
			holder.explainOneGolds.setText(new StringBuilder().append(((RoundResult)(this.items.get(position))).getResultGain()).toString());
			holder.progress.setVisibility(View.GONE);
			// Score 0 hides the done mark and score 1 shows it; any other score leaves the mark as
			// the recycled view had it.
			if(((RoundResult)(this.items.get(position))).getResultScore() == 0)
			{
				holder.taskDone.setVisibility(View.GONE);
			}
			else if(((RoundResult)(this.items.get(position))).getResultScore() == 1)
			{
				holder.taskDone.setVisibility(View.VISIBLE);
			}
		}
		// Ranks 2, 3 and 4 share one layout and differ only in the icon drawable.
		if(taskType == 2 || taskType == 3 || taskType == 4)   //修改昵称、性别、头像任务
		{
			if(taskType == 2)
			{
				holder.image.setBackgroundResource(R.drawable.app_name_done);
			}
			else if(taskType == 3)
			{
				holder.image.setBackgroundResource(R.drawable.app_gender_done);
			}
			else if(taskType == 4)
			{
				holder.image.setBackgroundResource(R.drawable.app_head_done);
			}
			holder.taskType.setText(((RoundResult)(this.items.get(position))).getResultName());
			holder.explainOne.setVisibility(View.GONE);
			holder.explainTwo.setVisibility(View.VISIBLE);
			holder.explainThree.setVisibility(View.GONE);
			holder.explainFour.setVisibility(View.GONE);
			holder.explainFive.setVisibility(View.GONE);
			holder.explainTwoGolds.setText(new StringBuilder().append(((RoundResult)(this.items.get(position))).getResultGain()).toString());
			holder.progress.setVisibility(View.GONE);
			if(((RoundResult)(this.items.get(position))).getResultScore() == 0)
			{
				holder.taskDone.setVisibility(View.GONE);
			}
			else if(((RoundResult)(this.items.get(position))).getResultScore() == 1)
			{
				holder.taskDone.setVisibility(View.VISIBLE);
			}
		}
		// Ranks 5, 6 and 7 share section three and differ in icon and in the progress prefix
		// string.
		if(taskType == 5 || taskType == 6 || taskType == 7)   //铜宝箱、银宝箱、金宝箱任务
		{
			holder.explainOne.setVisibility(View.GONE);
			holder.explainTwo.setVisibility(View.GONE);
			holder.explainThree.setVisibility(View.VISIBLE);
			holder.explainFour.setVisibility(View.GONE);
			holder.explainFive.setVisibility(View.GONE);
			if(taskType == 5)  //铜宝箱任务
			{
				holder.image.setBackgroundResource(R.drawable.app_copper_box);
				// Progress is the prefix string followed by fan, a slash and bonus; fan 3 and
				// bonus 10 give the prefix followed by "3/10".
				holder.progress.setText(new StringBuilder().append(this.context.getResources().getString(R.string.free_explain_three_primary)).append(((RoundResult)(this.items.get(position))).getResultFan()).append("/").append(((RoundResult)(this.items.get(position))).getResultBonus()).toString());
				holder.explainThreeGold.setText(new StringBuilder().append(((RoundResult)(this.items.get(position))).getResultGain()).toString());
			}
			else if(taskType == 6)  //银宝箱任务
			{
				holder.image.setBackgroundResource(R.drawable.app_silvery_box);
				holder.progress.setText(new StringBuilder().append(this.context.getResources().getString(R.string.free_explain_three_intermediate)).append(((RoundResult)(this.items.get(position))).getResultFan()).append("/").append(((RoundResult)(this.items.get(position))).getResultBonus()).toString());
				holder.explainThreeGold.setText(new StringBuilder().append(((RoundResult)(this.items.get(position))).getResultGain()).toString());
			}
			else if(taskType == 7)  //金宝箱任务
			{
				holder.image.setBackgroundResource(R.drawable.app_gold_box);
				holder.progress.setText(new StringBuilder().append(this.context.getResources().getString(R.string.free_explain_three_high)).append(((RoundResult)(this.items.get(position))).getResultFan()).append("/").append(((RoundResult)(this.items.get(position))).getResultBonus()).toString());
				holder.explainThreeGold.setText(new StringBuilder().append(((RoundResult)(this.items.get(position))).getResultGain()).toString());
			}
			holder.taskType.setText(((RoundResult)(this.items.get(position))).getResultName());
			// Progress is shown for every box row; score 2 below then replaces its text with
			// free_explain_not.
			holder.progress.setVisibility(View.VISIBLE);
			if(((RoundResult)(this.items.get(position))).getResultScore() == 0)
			{
				holder.taskDone.setVisibility(View.GONE);
			}
			else if(((RoundResult)(this.items.get(position))).getResultScore() == 1)
			{
				holder.taskDone.setVisibility(View.VISIBLE);
			}
			else if(((RoundResult)(this.items.get(position))).getResultScore() == 2)
			{
				holder.taskDone.setVisibility(View.GONE);
				holder.progress.setText(this.context.getResources().getString(R.string.free_explain_not));
			}
		}
		if(taskType == 8)   //邀请好友任务
		{
			holder.image.setBackgroundResource(R.drawable.app_invite_friend_task);
			holder.taskType.setText(((RoundResult)(this.items.get(position))).getResultName());
			holder.explainOne.setVisibility(View.GONE);
			holder.explainTwo.setVisibility(View.GONE);
			holder.explainThree.setVisibility(View.GONE);
			holder.explainFour.setVisibility(View.VISIBLE);
			holder.explainFive.setVisibility(View.GONE);
			holder.explainFourGolds.setText(new StringBuilder().append(((RoundResult)(this.items.get(position))).getResultGain()).toString());
			// Unlike box rows, the invite row's progress has no prefix, only "fan/bonus", for
			// example "1/5".
			holder.progress.setText(new StringBuilder().append(((RoundResult)(this.items.get(position))).getResultFan()).append("/").append(((RoundResult)(this.items.get(position))).getResultBonus()).toString());
			holder.progress.setVisibility(View.VISIBLE);
			if(((RoundResult)(this.items.get(position))).getResultScore() == 0)
			{
				holder.taskDone.setVisibility(View.GONE);
			}
			else if(((RoundResult)(this.items.get(position))).getResultScore() == 1)
			{
				holder.taskDone.setVisibility(View.VISIBLE);
			}
		}
		// Rank 9 sets no gold or progress text; it shows section five and hides the progress view.
		if(taskType == 9)   //活跃奖励任务
		{
			holder.image.setBackgroundResource(R.drawable.app_active_gift_task);
			holder.explainOne.setVisibility(View.GONE);
			holder.explainTwo.setVisibility(View.GONE);
			holder.explainThree.setVisibility(View.GONE);
			holder.explainFour.setVisibility(View.GONE);
			holder.explainFive.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
			holder.taskType.setText(((RoundResult)(this.items.get(position))).getResultName());
			if(((RoundResult)(this.items.get(position))).getResultScore() == 0)
			{
				holder.taskDone.setVisibility(View.GONE);
			}
			else if(((RoundResult)(this.items.get(position))).getResultScore() == 1)
			{
				holder.taskDone.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
