/*
 * Lists call records as rows. For each RemoteCustomerBo, bindViewData shows two numbers, a corp
 * value, the type, the name and the time, picks a direction icon, and wires two click handlers.
 * Tapping the first number dials it through CallPhone, and tapping the right-hand icon plays the
 * record's file in a ShowMediaPlayerDialog. Both handlers read the record from the clicked view's
 * tag at click time, so they act on the item the row shows now. All rows of one adapter share one
 * dialog.
 */
package com.dalromex.phone.ui.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.R;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.model.bo.RemoteCustomerBo;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phone.util.dialog.ShowMediaPlayerDialog;

public class cdr_record_ListAdapter  extends  HolderAdapter<RemoteCustomerBo> {
    /**
     * Created on the first playable click and reused for every later playback from this adapter.
     */
    private ShowMediaPlayerDialog adlg;
    public cdr_record_ListAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.adapter_cdr_record_list_item, parent,
                false);
    }

    @Override
    public Object buildHolder(View convertView, RemoteCustomerBo o) {
        ViewHolder holder = new ViewHolder();
        holder.tv_crd1 =  (TextView) convertView.findViewById(R.id.tv_crd1);
        holder.tv_status =(ImageView) convertView.findViewById(R.id.tv_status);
        holder.tv_crd2 =(TextView) convertView.findViewById(R.id.tv_crd2);
        holder.tv_crd3 =(TextView) convertView.findViewById(R.id.tv_crd3);
        holder.tv_crd4 =(TextView) convertView.findViewById(R.id.tv_crd4);
        holder.tv_crd5 =(TextView) convertView.findViewById(R.id.tv_crd5);
        holder.tv_crd6 =(TextView) convertView.findViewById(R.id.tv_crd6);
        holder.iv_right =(ImageView) convertView.findViewById(R.id.iv_right);
        return holder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, RemoteCustomerBo o, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_crd1.setText(o.getUserPhone());
        // Direction 2 gets the mipmap.in icon. Any other value, including 0, gets mipmap.out.
        if(o.getDirection() == 2){
            viewHolder.tv_status.setImageResource( R.mipmap.in);
        }else {
            viewHolder.tv_status.setImageResource( R.mipmap.out);
        }
        viewHolder.tv_crd2.setText(o.getUserPhone1());
        viewHolder.tv_crd3.setText(o.getUserCorp(2));
        viewHolder.tv_crd4.setText(o.getUserType());
        viewHolder.tv_crd5.setText(o.getUserName());
        viewHolder.tv_crd6.setText(o.getUserCreateTime());
        // The tag is reset on each bind because the row may be recycled, and the listener reads it
        // only when clicked.
        viewHolder.iv_right.setTag(o);
        // Only records with a positive time show the icon. GONE also removes its space from the
        // row.
        if(o.getTime() >0){
            viewHolder.iv_right.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_right.setVisibility(View.GONE);
        }
        viewHolder.iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteCustomerBo treeNode = (RemoteCustomerBo) view.getTag();
                String aFile = baseUtil.getRightFileName(treeNode.getRecordFile());
                // Checked again at click time: an empty resolved file name or a time of zero or
                // less shows a toast and opens no dialog.
                if(baseUtil.isNullString(aFile) || treeNode.getTime() <=0){
                    StringUtils.toast(view.getContext(), "没有可播放的资源！");
                    return;
                }
                if(adlg == null ){
                    adlg = new ShowMediaPlayerDialog(view.getContext());
                }
                // The dialog gets both numbers and the address MYSP builds from the raw record
                // file. The name from getRightFileName is used only for the check above.
                adlg.PlayMedia(treeNode.getUserPhone(), treeNode.getUserPhone1(), MYSP.getInstance().getDownUrl(treeNode.getRecordFile()));
            }
        });
        viewHolder.tv_crd1.setTag(o);
        // setOnClickListener replaces any earlier listener, so binding the same row again never
        // stacks handlers.
        viewHolder.tv_crd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteCustomerBo treeNode = (RemoteCustomerBo) v.getTag();
                CallPhone.getInstance(v.getContext()).CallTel(treeNode.getUserPhone(), 0);
            }
        });
    }
    private class ViewHolder{
        TextView tv_crd1;
        ImageView tv_status;
        TextView tv_crd2;
        TextView tv_crd3;
        TextView tv_crd4;
        TextView tv_crd5;
        TextView tv_crd6;
        ImageView iv_right;

    }

}
