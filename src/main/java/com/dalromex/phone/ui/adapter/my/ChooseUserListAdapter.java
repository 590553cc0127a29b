/*
 * Lists customers to choose from. Each row is inflated from its layout, its name and phone text
 * views and head image are cached in a ViewHolder, and bindViewData fills them from one
 * RemoteCustomerBo. Only the name comes from the item. The phone text and the head image are the
 * same fixed values for every row.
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

public class ChooseUserListAdapter extends  HolderAdapter<RemoteCustomerBo> {

    public ChooseUserListAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.adapter_choose_user_list_item, parent,
                false);
    }

    @Override
    public Object buildHolder(View convertView, RemoteCustomerBo o) {
        // The holder is built once per inflated row, so later binds of a recycled row skip the
        // view lookups.
        ViewHolder holder = new ViewHolder();
        holder.tv_name =  (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
        holder.iv_head =(ImageView) convertView.findViewById(R.id.iv_head);
        return holder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, RemoteCustomerBo o, int position) {
        // The cast holds only for holders built by this class's buildHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_name.setText(o.getUserName());
        viewHolder.tv_phone.setText("13111111111");
        viewHolder.iv_head.setImageResource(R.mipmap.workorder1_1);

    }
    private class ViewHolder{

        TextView tv_name,tv_phone;
        ImageView iv_head;
    }

}
