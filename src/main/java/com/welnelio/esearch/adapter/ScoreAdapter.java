/*
 * Binds a list of ScoreModel records to rows of the score_list_i layout. Each row shows a logo, a
 * name, five rating stars, a date and a comment button. Callers supply the list through the
 * constructor or setData, which also triggers a redraw. getView recycles rows through a ViewHolder
 * kept in the view tag and refills every field on each call, so a reused row keeps nothing from
 * its previous item. Tapping a row's button opens ScoreChangeActivity with that row's model.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.activity.ScoreChangeActivity;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 评分页面adapter
 */
public class ScoreAdapter extends BaseAdapter {
    private Context mContext;
    private List<ScoreModel> list;

    public ScoreAdapter(Context context, List<ScoreModel> list) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Swaps the backing list by reference and calls notifyDataSetChanged so the list view asks for
     * counts and rows again. A null list shows as empty because getCount returns 0 for it.
     */
    public void setData(List<ScoreModel> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final ScoreModel model = list.get(position);
        final ImageView[] stars;

        // Child views are looked up only when a row is first inflated; a recycled convertView
        // already carries its ViewHolder as its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.score_list_i, null);
            holder.logo = (ImageView) convertView
                    .findViewById(R.id.score_list_i_img);
            holder.name = (TextView) convertView
                    .findViewById(R.id.score_list_i_name);
            holder.star_1 = (ImageView) convertView.findViewById(R.id.star_1);
            holder.star_2 = (ImageView) convertView.findViewById(R.id.star_2);
            holder.star_3 = (ImageView) convertView.findViewById(R.id.star_3);
            holder.star_4 = (ImageView) convertView.findViewById(R.id.star_4);
            holder.star_5 = (ImageView) convertView.findViewById(R.id.star_5);
            holder.time = (TextView) convertView
                    .findViewById(R.id.score_list_i_time);
            holder.comment = (ImageView) convertView
                    .findViewById(R.id.score_list_i_comment);
            holder.commentTxt = (TextView) convertView
                    .findViewById(R.id.score_list_i_comment_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        stars = new ImageView[] { holder.star_1, holder.star_2, holder.star_3,
                holder.star_4, holder.star_5 };
        // 设置logo
        String logo = model.getImg();
        if (!TextUtils.isEmpty(logo)) {
            // An item type of "1" loads the logo from the url_get_old_image string plus the stored
            // name. Any other type resolves the name to a local file path through ImageUtil. An
            // empty name sets the default drawable, which also clears an image left on a recycled
            // row.
            if (model.getItemType().equals("1")) {
                ImageLoader
                        .getInstance()
                        .displayImage(
                                mContext.getString(R.string.url_get_old_image)
                                        + logo, holder.logo);
            } else {
                ImageLoader.getInstance().displayImage(
                        ImageUtil.getLocalPicFullPath(mContext, logo),
                        holder.logo);
            }
        } else {
            holder.logo.setImageResource(R.drawable.detail_default_img);
        }
        // 设置商户名
        holder.name.setText(model.getName());

        // getStar must hold a decimal integer, or Integer.parseInt throws NumberFormatException
        // out of getView. A value of 1 or more is treated as rated; 0 or less shows the unrated
        // state.
        int starNum = Integer.parseInt(model.getStar());
        String comtxt = model.getComment();

        if (starNum > 0) {
            setStar(starNum, stars);
            String time = model.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());
            // The stored time is parsed as epoch milliseconds, the unit Date(long) expects, then
            // printed as year-month-day in the default locale and time zone.
            String formatTime = sdf.format(new Date(Long.parseLong(time)));
            holder.time.setText("评价时间：  " + formatTime);
            // A rated item with comment text shows that text and the change-button image. Without
            // text, the text line is hidden and the comment-button image is shown.
            if (!TextUtils.isEmpty(comtxt)) {
                holder.commentTxt.setVisibility(View.VISIBLE);
                holder.commentTxt.setText("评价内容：  " + comtxt);
                holder.comment.setImageResource(R.drawable.score_change_btn_selector);
            } else {
                holder.commentTxt.setVisibility(View.GONE);
                holder.comment
                        .setImageResource(R.drawable.score_comment_btn_seletor);
            }
        } else {
            // Unrated rows clear all five stars and hide the comment text.
            setStar(0, stars);
            holder.time.setText("待评分  ");
            holder.comment.setImageResource(R.drawable.score_comment_btn_seletor);
            holder.commentTxt.setVisibility(View.GONE);
        }
        // The listener is set again on every bind so it captures the model at this position, not
        // the one the recycled row showed first. putExtra needs ScoreModel to be Serializable or
        // Parcelable.
        holder.comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ScoreChangeActivity.class);
                i.putExtra("model", model);
                mContext.startActivity(i);
            }
        });
        return convertView;
    }

    // 设置评价星数
    private void setStar(int num, ImageView[] stars) {
        // Uses the selected drawable for stars 1 to num and the normal one for the rest. For
        // example, num 3 gives three selected and two normal stars, a num above 5 fills all five,
        // and 0 fills none.
        for (int i = 1; i < 6; i++) {
            if (i <= num)
                stars[i - 1].setImageResource(R.drawable.sele_star);
            else
                stars[i - 1].setImageResource(R.drawable.nor_star);
        }
    }

    class ViewHolder {
        ImageView logo;// 商户logo
        TextView name;// 商户名
        ImageView star_1, star_2, star_3, star_4, star_5;// 评分星星
        TextView time;// 评价时间
        ImageView comment;// 评价按钮
        TextView commentTxt;
    }

}
