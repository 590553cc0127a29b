/*
 * Shows each RemoteCustomerBo as a row with the customer's name and an image, and the image is the
 * same mipmap resource for every item. buildHolder caches both views. The id tv_type is cast to
 * ImageView, so the layout must declare it as one, or building the row throws a
 * ClassCastException.
 */
package com.dalromex.phone.ui.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.model.bo.RemoteCustomerBo;

public class ReportListAdapter extends  HolderAdapter<RemoteCustomerBo> {

    public ReportListAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.adapter_report_list_item, parent,
                false);
    }

    @Override
    public Object buildHolder(View convertView, RemoteCustomerBo o) {
        ViewHolder holder = new ViewHolder();
        holder.tv_name =  (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_type =(ImageView) convertView.findViewById(R.id.tv_type);
        return holder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, RemoteCustomerBo o, int position) {
        // Only the name depends on the item. The image is set again on each bind, so recycled rows
        // all look alike.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_name.setText(o.getUserName());
        viewHolder.tv_type.setImageResource(R.mipmap.workorder1_0);
    }
    private class ViewHolder{

        ImageView tv_type;
        TextView tv_name;
    }

}
