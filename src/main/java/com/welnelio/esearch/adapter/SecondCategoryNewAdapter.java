/*
 * Displays a flat list of BrandShowModel entries, where each entry's type picks one of three
 * layouts: a category title, a brand item or a "more" footer. getItemViewType maps the model type
 * to 0, 1 or 2, and getView dispatches on that value to a builder. Each builder inflates a new
 * view on every call and never uses convertView. Item and footer taps send their adapter position
 * to an optional SecondCategorySelect listener set by the host.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.BrandShowModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 品牌二级界面Adapter
 */
public class SecondCategoryNewAdapter extends BaseAdapter {
    private Context mContext;
    private List<BrandShowModel> list;

    /**
     * These ids must stay within 0 to getViewTypeCount() minus 1, because the ListView recycler
     * indexes by them.
     */
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_ITEM_BOTTOM = 2;

    public SecondCategoryNewAdapter(Context mContext, List<BrandShowModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list == null || list.size() == 0) {
            return 0;
        } else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (list != null && list.size() != 0) {
            if (list.get(position).getType() == BrandShowModel.TITLE) {
                return VIEW_TYPE_TITLE;
            } else if (list.get(position).getType() == BrandShowModel.ITEM) {
                return VIEW_TYPE_ITEM;
            } else if (list.get(position).getType() == BrandShowModel.BOTTOM) {
                return VIEW_TYPE_ITEM_BOTTOM;
            }
        }
        // A model type that matches none of the three returns -1, which makes getView throw a
        // RuntimeException.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getItemViewType(position) == VIEW_TYPE_TITLE) {
            view = getTitleView(position);
        } else if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            view = getItemView(position);
        } else if (getItemViewType(position) == VIEW_TYPE_ITEM_BOTTOM) {
            view = getFooterView(position);
        } else {
            throw new RuntimeException("列表显示类别有误");
        }
        return view;
    }

    private View getTitleView(int position) {
        View view = View
                .inflate(mContext, R.layout.list_item_second_category_title,
                        null);
        BrandShowModel model = list.get(position);
        // The title layout's root must itself be a TextView, because the inflated view is cast to
        // one directly.
        TextView tvTitle = (TextView) view;
        tvTitle.setText(model.getTypeName());
        return view;
    }

    private View getItemView(final int position) {
        View view = View
                .inflate(mContext, R.layout.list_item_second_category_item,
                        null);
        final BrandShowModel model = list.get(position);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        // Every space is removed, including inner ones, so "A B" becomes "AB".
        tvName.setText(model.getName().trim().replace(" ", ""));
        TextView tvPhoneTitle = (TextView) view
                .findViewById(R.id.tv_phone_title);
        tvPhoneTitle.setText(model.getFirstTel());
        TextView tvPhoneNum = (TextView) view.findViewById(R.id.tv_phone_num);
        tvPhoneNum.setText(model.getFirstNum());
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        // The logo value goes to ImageLoader with no base address added, so the model must hold a
        // complete URI.
        ImageLoader.getInstance().displayImage(model.getLogo(), ivIcon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position sent back is this adapter's position, which also indexes its list.
                if (mSecondCategorySelect != null) {
                    mSecondCategorySelect.onItemClick(position);
                }
            }
        });
        return view;
    }

    private View getFooterView(final int position) {
        View view = View.inflate(mContext,
                R.layout.list_item_second_category_bottom, null);
        BrandShowModel model = list.get(position);
        TextView tvLoadMore = (TextView) view.findViewById(R.id.tv_name);
        // The footer label is the fixed 更多 prefix followed by the entry's type name.
        tvLoadMore.setText("更多" + model.getTypeName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSecondCategorySelect != null) {
                    mSecondCategorySelect.onBottomItemClick(position);
                }
            }
        });
        return view;
    }

    private SecondCategorySelect mSecondCategorySelect;

    public void setSecondCategorySelect(
            SecondCategorySelect secondCategorySelect) {
        this.mSecondCategorySelect = secondCategorySelect;
    }

    /**
     * Host callbacks: onItemClick fires for brand rows and onBottomItemClick for footer rows;
     * title rows send no callback.
     */
    public interface SecondCategorySelect {
        public void onItemClick(int position);

        public void onBottomItemClick(int position);
    }

}
