/*
 * Shows one row per task. Each row is inflated from the task list layout, its six text views are
 * cached in a ViewHolder, and bindViewData fills them with the task's name, three counts, creation
 * time and a status label. bindViewData also reads the task currently held by MYSP and paints that
 * task's row blue and every other row white. Because bindViewData casts its holder to ViewHolder,
 * it relies on getting the object that buildHolder returned for the same view.
 */
package com.dalromex.phone.ui.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.R;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phoneSdk.vo.TaskDataInfo;

public class TaskListAdapter extends  HolderAdapter<TaskDataInfo> {

    public TaskListAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater inflater, ViewGroup parent) {
        // Passing false for attachToRoot lets the parent's layout params apply to the row without
        // adding the row to the parent here.
        return inflater.inflate(R.layout.adapter_task_list_item, parent,
                false);
    }

    @Override
    public Object buildHolder(View convertView, TaskDataInfo o) {
        ViewHolder holder = new ViewHolder();
        // Looking each view up once per inflated row keeps findViewById out of bindViewData, which
        // runs every time a row is shown.
        holder.tv_name =  (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_call_num = (TextView) convertView.findViewById(R.id.tv_call_num);
        holder.tv_receive_no = (TextView) convertView.findViewById(R.id.tv_receive_no);
        holder.tv_receive =   (TextView) convertView.findViewById(R.id.tv_receive);
        holder.tv_time =(TextView) convertView.findViewById(R.id.tv_time);
        holder.tv_type =   (TextView) convertView.findViewById(R.id.tv_type);
        return holder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, TaskDataInfo o, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_name.setText(o.getTaskName());
        // Concatenating with an empty string turns the count into text, because setText given a
        // bare int would read it as a string resource id.
        viewHolder.tv_call_num.setText(o.getAllNum()+"");
        viewHolder.tv_receive_no.setText(o.getNotNum()+"");
        viewHolder.tv_receive.setText(o.getYESNum()+"");
        viewHolder.tv_time.setText(o.getCreateTime());
        TaskDataInfo taskNode = MYSP.getInstance().getTaskNode();
        // Both branches set a background because convert views are reused. Without the else, a
        // recycled row that once showed the selected task would stay blue.
        if(taskNode != null && taskNode.getId() == o.getId()){
            convertView.setBackgroundResource(R.color.blue);
        }else{
            convertView.setBackgroundResource(R.color.white);
        }
        // Starts with the same label as case -1, so any status outside -1 to 5 shows that label.
        // For example, status 7 falls to default and looks like -1.
        String type = "正在分解";
        switch (o.getStatus()) {
            case -1:// 分解 正在分解
                type = "正在分解";
                break;
            case 0:// 未开始
                type= "未开始";
                break;
            case 1:// 正常运行
                type = "正在呼叫";
                break;
            case 2:// 手工暂停
                type = "手工暂停";
                break;
            case 3:// 正常结束
                type = "正常结束";
                break;
            case 4:// 手工结束
                type = "手工结束";
                break;
            case 5:// 系统暂停
                type = "系统暂停";
                break;

            default:
                break;
        }
        viewHolder.tv_type.setText(type);

    }
    private class ViewHolder{
        TextView tv_name,tv_call_num,tv_receive_no,tv_receive,tv_time,tv_type;
    }

}
