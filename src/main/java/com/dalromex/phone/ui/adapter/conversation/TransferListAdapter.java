/*
 * Lists remote customers with their name, phone, creation time and user type, and opens a remote
 * call when a row's phone number is tapped. buildConvertView inflates the row, buildHolder caches
 * its views, and bindViewData fills them and wires the phone view through its tag.
 */
package com.dalromex.phone.ui.adapter.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalromex.phone.R;
import com.dalromex.phone.TaskManager.RemoteCallActivity;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.util.StringUtils;

public class TransferListAdapter extends HolderAdapter<RemoteCustomerBo> {

    public TransferListAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.adapter_transfer_list_item, parent, false);
    }

    @Override
    public Object buildHolder(View convertView, RemoteCustomerBo bo) {
        ViewHolder holder = new ViewHolder();
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.tv_phonearea = (TextView) convertView.findViewById(R.id.tv_phonearea);
        return holder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, RemoteCustomerBo bo, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_name.setText(bo.getUserName());
        String ss = bo.getUserName();
        if(StringUtils.isEmpty(ss)) {
        }
        viewHolder.tv_phone.setText(bo.getUserPhone());
        viewHolder.tv_time.setText(bo.getUserCreateTime());
        // The tv_phonearea view is filled with the user type.
        viewHolder.tv_phonearea.setText(bo.getUserType());

        // A row with no phone number carries no customer tag, so a tap on it is ignored.
        if(!StringUtils.isEmpty(bo.getUserPhone())) {
            viewHolder.tv_phone.setTag(bo);
            viewHolder.tv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The customer is read from the view's tag at tap time rather than from the
                    // bound item, so a recycled view follows its latest binding. This bo shadows
                    // the method parameter.
                    RemoteCustomerBo bo = (RemoteCustomerBo)view.getTag();
                    if(bo != null) {
                        // The call is opened with the tagged customer's name and phone number,
                        // through the RemoteCallActivity instance for the view's context.
                        RemoteCallActivity.getInstance(view.getContext()).openRemoteCall(bo.getUserName(),bo.getUserPhone());
                    }
                }
            });
        } else {
            // A listener from an earlier binding stays on the view and only its tag is cleared,
            // which is why onClick checks for null.
            viewHolder.tv_phone.setTag(null);
        }
    }

    /**
     * Views are found once per inflated row and reused on later binds.
     */
    private class ViewHolder {
        TextView tv_name;
        TextView tv_phone;
        TextView tv_time;
        TextView tv_phonearea;
    }

}
