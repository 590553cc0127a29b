/*
 * Builds rows from the plan list layout and caches their four text views. bindViewData does not
 * read the RemoteCustomerBo it receives: every row shows the same fixed name, content, time and
 * user text. The number of items decides only how many rows appear.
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

public class PlanListAdapter extends  HolderAdapter<RemoteCustomerBo> {

    public PlanListAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.adapter_plan_list_item, parent,
                false);
    }

    @Override
    public Object buildHolder(View convertView, RemoteCustomerBo o) {
        // The four views are found once here and reused on every later bind of this row.
        ViewHolder holder = new ViewHolder();
        holder.tv_name =  (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        holder.tv_time =(TextView) convertView.findViewById(R.id.tv_time);
        holder.tv_user =(TextView) convertView.findViewById(R.id.tv_user);

        return holder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, RemoteCustomerBo o, int position) {
        // The item and position are not read, so every bind writes identical text.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_name.setText("张三");
        viewHolder.tv_content.setText("需要回访李四，问系统购买情况问系统购买情况问系统购买情况");
        viewHolder.tv_time.setText("今天 12:30");
        viewHolder.tv_user.setText("王五");


    }
    private class ViewHolder{

        TextView tv_name,tv_content,tv_time,tv_user;
    }

}
