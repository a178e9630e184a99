/*
 * Binds a list of Bean_Itemevaluate records to rows inflated from item_value. Each row loads the
 * item's active icon through Universal Image Loader and shows how many evaluations the item has,
 * using one or two digit images taken from nums. Tapping the icon passes the item id to the OnUp
 * listener, but only when the current user's gender value is not 100 and the schooltermstage flag
 * given to the constructor is true.
 */
package com.myproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.jinganyixiao.R;
import com.myproject.utils.AppStatus;
import com.myproject.utils.ImageLoaderListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Value extends BaseAdapter {
	private Context context;
	private List<Bean_Itemevaluate> data = new ArrayList<Bean_Itemevaluate>();
	private DisplayImageOptions mOptions;
	/**
	 * Indexed by digit, so nums[d] is the drawable for digit d; any index outside 0 to 9 would
	 * throw.
	 */
	private int[] nums = new int[] { R.drawable.num_0, R.drawable.num_1,
			R.drawable.num_2, R.drawable.num_3, R.drawable.num_4,
			R.drawable.num_5, R.drawable.num_6, R.drawable.num_7,
			R.drawable.num_8, R.drawable.num_9, };

	private OnUp onUp;
	/**
	 * Fixed at construction; refreshing it means building a new adapter.
	 */
	private boolean schooltermstage;

	/**
	 * 当前有无此学期 用来验证是否可以点击
	 */

	public Adapter_Value(Context context, List<Bean_Itemevaluate> data,
			boolean schooltermstage, DisplayImageOptions options) {

		this.context = context;
		this.data = data;
		this.mOptions = options;
		this.schooltermstage = schooltermstage;

	}

	/**
	 * Must be called before a tap that passes the click check, because onClick calls onUp
	 * directly.
	 */
	public void setOnUpListener(OnUp onUp) {
		this.onUp = onUp;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given, so every view set below must be reset for each
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_value, null);
		}
		final Bean_Itemevaluate info = data.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_badge);
		ImageView num1 = (ImageView) convertView.findViewById(R.id.iv_num);
		ImageView num2 = (ImageView) convertView.findViewById(R.id.iv_num1);
		ImageLoader.getInstance().displayImage(info.getActiveicon(), icon,
				mOptions, new ImageLoaderListener());

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppStatus.user.getGender() != 100 && schooltermstage) {
					onUp.onUp(info.getItemid());
				}
			}
		});
		if (info.getEvaluates() != null) {
			// Two digits at most: 100 or more stamps show as 99.
			int num = Math.min(info.getEvaluates().length, 99);
			// Example: 7 evaluations show nums[7] with the second digit hidden, and 23 show
			// nums[2] then nums[3].
			if (num < 10) {
				num2.setVisibility(View.GONE);
				num1.setImageResource(nums[num % 10]);
			} else {
				num2.setVisibility(View.VISIBLE);
				num1.setImageResource(nums[num / 10]);
				num2.setImageResource(nums[num % 10]);
			}
		} else {
			// A null evaluates array is shown as a single zero.
			num1.setImageResource(nums[0]);
			num2.setVisibility(View.GONE);
		}

		return convertView;
	}

	public interface OnUp {
		void onUp(int id);
	}
}
