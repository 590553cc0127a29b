/*
 * Shows each hintdatainfo message as a list row holding the "content" field of its JSON message
 * text, a one-character badge, the full type and a formatted time. buildConvertView inflates the
 * row, buildHolder caches its views and hides the dot, and bindViewData fills the cached views for
 * each item.
 */
package com.dalromex.phone.ui.adapter.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.info.hintmsg.hintdatainfo;
import com.dalromex.phone.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:消息列表适配器
 */
public class NewsListAdapter extends HolderAdapter<hintdatainfo> {

    public NewsListAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.adapter_news_list_item, parent, false);
    }

    @Override
    public Object buildHolder(View convertView, hintdatainfo badgeStatisics) {
        ViewHolder holder = new ViewHolder();
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.img_dot = (ImageView) convertView.findViewById(R.id.img_dot);
        holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
        // The dot is hidden only here, when the holder is made. bindViewData never shows it, so it
        // stays hidden on every row.
        holder.img_dot.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, hintdatainfo bo, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JSONObject jobj = null;
        try {
            // The message text is parsed as a JSON object, and optString gives an empty string
            // when there is no "content" key. On a parse error the stack trace is printed and
            // tv_content keeps whatever text it already had.
            jobj = new JSONObject(bo.getMsgText());
            viewHolder.tv_content.setText(jobj.optString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A type longer than one character is cut to its first character for the badge, so
        // "Notice" gives "N"; a null or one-character type is shown unchanged.
        if (bo.getType() != null && bo.getType().length() > 1) {
            viewHolder.tv_type.setText(bo.getType().subSequence(0, 1));
        } else {
            viewHolder.tv_type.setText(bo.getType());
        }

        viewHolder.tv_time.setText(DateUtil.getTime_E(bo.getTime()));
        viewHolder.tv_name.setText(bo.getType());
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;
        TextView tv_type;
        ImageView img_dot;
    }
}
