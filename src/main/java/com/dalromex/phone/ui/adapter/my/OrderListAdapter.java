/*
 * Shows one row per RemoteCustomerBo with the customer's name, the text from getUserCorpAll and
 * the creation time. buildHolder caches the three text views of the inflated row. bindViewData
 * overwrites all three on every call, so a recycled row keeps nothing from the item it showed
 * before.
 */
package com.dalromex.phone.ui.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.model.bo.RemoteCustomerBo;

public class OrderListAdapter extends  HolderAdapter<RemoteCustomerBo> {

    public OrderListAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.adapter_order_list_item, parent,
                false);
    }

    @Override
    public Object buildHolder(View convertView, RemoteCustomerBo o) {
        ViewHolder holder = new ViewHolder();
        holder.tv_name =  (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        holder.tv_time =(TextView) convertView.findViewById(R.id.tv_time);
        return holder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, RemoteCustomerBo o, int position) {
        // The cast works only because this class's buildHolder made the holder for this view.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_name.setText(o.getUserName());
        viewHolder.tv_content.setText(o.getUserCorpAll());
        viewHolder.tv_time.setText(o.getUserCreateTime());
    }
    private class ViewHolder{

        TextView tv_name,tv_content,tv_time;
    }

}
