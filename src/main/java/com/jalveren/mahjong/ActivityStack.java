/*
 * Keeps a static stack of open activities so code can finish one activity, every activity of a
 * given class, or all of them, and can ask whether a class is present or on top. Every method is
 * static and works on the shared `activities` field, which must hold a Stack before any of them
 * runs. The singleton from getInstance carries no state of its own. finishAllAndRestart also asks
 * ActivityManager to restart the app's package after emptying the stack.
 */
package com.jalveren.mahjong;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * <p>
 * Activity堆栈管理类, 使用Stack管理Activity的结束.
 * 一些功能: <br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;1.关闭单个/多个Activity;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;2.关闭全部Activity;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;3.检查是否存在指定类型的Activity;<br/>
 * </p>
 */
public final class ActivityStack
{
	/**
	 * Raw Stack of Activity objects that the methods cast to Stack<Activity>; the top is the most
	 * recently pushed entry, which isTop reads.
	 */
	public static Stack activities;
	private static ActivityStack instance;

	private ActivityStack(){}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static ActivityStack getInstance()
	{
		if (instance == null)
		{
			instance = new ActivityStack();
		}
		return instance;
	}

	// static, 结束指定的activity
	public static void finishActivity(Activity activity)
	{
		if (activity != null)
		{
			// Stack.remove uses equals and drops only the first matching entry; the activity is
			// finished even if it was not on the stack.
			activities.remove(activity);
			activity.finish();
		}
	}

	// 从堆栈中移除, 不结束
	public static void removeActivity(Activity activity)
	{
		if (activity != null)
		{
			activities.remove(activity);
		}
	}

	//结束指定的activity 类型的
	public static void finishActivitiesOf(Class cls)
	{//遍历找到 那些class类型,相同的activity, 都结束掉
		for (Activity activity : new ArrayList<Activity>((Stack<Activity>)activities)) // 遍历副本, finishActivity 会从堆栈中删除
		{
			if (activity.getClass().equals(cls))  // 这里是 引用类型的相同
			{
				finishActivity(activity);
			}
		}
	}//end finishActivity(Class cls)

	//检查堆栈中是否有指定的类型的实例
	public static boolean containsActivity(Class classInstance)
	{
		try
		{
			for (Activity act : (Stack<Activity>)activities)
			{
				if (act.getClass().equals(classInstance))
				{
					return true; // 注意只要找到1个, 就返回
				}
			}
		} catch (Exception e)
		{
		}//end try catch
		// Reached when no entry matches, or when an exception such as a failed cast is thrown
		// during the scan and swallowed by the empty catch.
		return false;
	}//end containsActivity()

	//检查栈顶是否为指定的类型
	public static boolean isTop(Class classInstance)
	{
		// Returns false for a null or empty stack before peek, which would otherwise throw
		// EmptyStackException; only an exact class match counts.
		return activities != null && !activities.isEmpty()
				&& activities.peek().getClass().equals(classInstance);
	}

	//关闭所有的activity, 并调用 restartPackage
	public static void finishAllAndRestart(Context context)
	{
		// If anything in this block throws, the remaining steps, including the package restart,
		// are skipped silently.
		try
		{
			// Size is read once; the loop only finishes entries without removing them, so indexes
			// stay valid until clear empties the stack.
			int SIZE = activities.size();
			for (int i = 0; i < SIZE; i++)
			{
				if (activities.get(i) != null)
				{
					((Activity) activities.get(i)).finish();
				}
			}
			activities.clear();
			((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
					.restartPackage(context.getPackageName());
		} catch (Exception e)
		{}
	}

}//end ActivityStack
