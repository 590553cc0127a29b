/*
 * Renders each call record as a list row showing the contact name, short name text, phone, date,
 * duration, a direction icon and a recording-upload label, and lets the row resend or dial.
 * buildConvertView inflates the row, buildHolder looks its views up once into a ViewHolder, and
 * bindViewData casts that holder back and fills it for each item. Before it picks the label,
 * bindViewData reloads the record by id from SDKDATA and copies the stored upload status, file
 * name and send count onto the list item. Tapping the label, or long-pressing a finished upload,
 * zeroes the progress, queues the record in CdrRecordData, saves it, starts the send service and
 * sets MYSP's upload flag.
 */
package com.dalromex.phone.ui.adapter.conversation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalromex.phone.MyPhone.MYSP;
import com.dalromex.phone.R;
import com.dalromex.phone.common.adapter.HolderAdapter;
import com.dalromex.phone.service.CallPhone;
import com.dalromex.phone.util.FileSizeUtil;
import com.dalromex.phone.util.StringUtils;
import com.dalromex.phone.util.Utils;
import com.dalromex.phone.util.baseUtil;
import com.dalromex.phoneSdk.CdrRecordData;
import com.dalromex.phoneSdk.SDKDATA;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;

import java.io.File;
import java.math.BigDecimal;

/**
 * Rows are bound for MediaRecorderVo items, and every click handler reads its item back from the
 * clicked view's tag.
 */
public class ConversationListAdapter extends HolderAdapter<MediaRecorderVo> {

    public ConversationListAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.adapter_conversation_list_item, parent, false);
    }

    @Override
    public Object buildHolder(View convertView, MediaRecorderVo bo) {
        ViewHolder holder = new ViewHolder();
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.tv_hour = (TextView) convertView.findViewById(R.id.tv_hour);
        holder.tv_status = (ImageView) convertView.findViewById(R.id.tv_status);
        holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
        holder.tv_image = (TextView) convertView.findViewById(R.id.tv_image);
        return holder;
    }

    @Override
    public void bindViewData(View convertView, Object holder, MediaRecorderVo bo, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // The name view starts with the raw user name, which may be empty; ss is the source for
        // the short name text and falls back to "未知" only there, not in tv_name.
        viewHolder.tv_name.setText(bo.getUserName());
        String ss = bo.getUserName();
        if(StringUtils.isEmpty(ss)) {
            ss = "未知";
        }
        // A non-empty third-party customer name replaces both the shown name and the source for
        // the short name text.
        if(!StringUtils.isEmpty(bo.getThirdCustName())) {// 第三方客户姓名不为空
            ss = bo.getThirdCustName();
            viewHolder.tv_name.setText(bo.getThirdCustName());
        }
        // A Chinese label shows its first character. Other labels show their first two characters,
        // or the whole label when it is shorter.
        if(baseUtil.isChineseChar(ss)) {
            viewHolder.tv_image.setText(ss.substring(0, 1));
        }else if(!baseUtil.isNullString(ss)) {
            // Example: "Li" gives "Li", "Anna" gives "An" and "A" gives "A"; Math.min keeps
            // substring inside labels shorter than two characters.
            viewHolder.tv_image.setText(ss.substring(0, Math.min(ss.length(), 2)));
        }
        // The phone is shown in whatever form MYSP.getShowPhone returns, while the dial handler
        // below uses the raw number.
        viewHolder.tv_phone.setText(MYSP.getInstance().getShowPhone(bo.getPhoneNum()));

        viewHolder.tv_time.setText(bo.getDate());
        viewHolder.tv_hour.setText(bo.getTimeLength());
        // Direction 1 picks the outgoing icon; any other value, including 0, shows the incoming
        // icon.
        if (bo.getDirection() == 1) {
            viewHolder.tv_status.setImageResource(R.mipmap.out);
        } else {
            viewHolder.tv_status.setImageResource(R.mipmap.in);
        }

        // A zero-second call paints the name red. Both branches set a colour so that a recycled
        // row never keeps the previous item's colour.
        if (bo.getTime_sec() == 0) {
            viewHolder.tv_name.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            viewHolder.tv_name.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        //录音文件上传状态
        MediaRecorderVo datavo = SDKDATA.getData(convertView.getContext()).getMediaRecorderVo_ById( bo.getId());
        // The stored record's values overwrite the item in place. With no stored record the status
        // becomes -1, which falls through to the not-uploaded branch below.
        if (datavo != null) {
            bo.setFilestatus(datavo.getFilestatus());
            bo.setFilename(datavo.getFilename());
            bo.setSendNum(datavo.getSendNum());
        }else{
             bo.setFilestatus(-1) ;
        }
        // Status 2 shows a cloud-style label with a long-press resend. Every other status (-1, 0
        // or anything else) shows "未传" with a tap-to-resend handler.
        if (bo.getFilestatus() == 2) {
            if(("".equals(bo.getFilename()) || bo.getFilename() == null) && bo.getTime_sec() > 0 && bo.getCtdId() != 1){//已通话未存储录音文件
                viewHolder.tv_type.setBackgroundResource(R.drawable.shape_conversation_list_item_yellow);
                viewHolder.tv_type.setText("云端");
            }else {
                // Only the exact file name "middlefile" gives the yellow "中间号" label. Any other
                // name, or an empty one on a zero-second call or when ctdId is 1, gives green
                // "云端".
                if ("middlefile".equals(bo.getFilename())) {
                    viewHolder.tv_type.setBackgroundResource(R.drawable.shape_conversation_list_item_yellow);
                    viewHolder.tv_type.setText("中间号");
                } else {
                    viewHolder.tv_type.setText("云端");
                    viewHolder.tv_type.setBackgroundResource(R.drawable.shape_conversation_list_item_green);
                }
            }
            // The handler reads the item from the tag when pressed, so a recycled view acts on
            // whatever item was bound last.
            viewHolder.tv_type.setTag(bo);
            // This removes a resend-on-tap handler that an earlier "未传" binding of this recycled
            // view may have set, so resending here needs a long press.
            viewHolder.tv_type.setOnClickListener(null);
            viewHolder.tv_type.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick (View view){
                    MediaRecorderVo vo = (MediaRecorderVo) view.getTag();
                    vo.setUpfileSize(0);//上传进度为0
                    CdrRecordData.getInstance().setMediaRecordVoFile(view.getContext(), vo);//加入上传队列。进行上传
                    SDKDATA.getData(view.getContext()).saveCdrRecordData_E(vo);
                    CdrRecordData.getInstance().SendDataService(view.getContext());
                    StringUtils.toast(view.getContext(),"重传设置成功");
                    MYSP.getInstance().setUpfileStatus(true);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

        } else {
            viewHolder.tv_type.setBackgroundResource(R.drawable.shape_conversation_list_item_blue);
            viewHolder.tv_type.setText("未传");

            // Progress replaces "未传" only when status is 0, some bytes have been sent, and the
            // file name, used as a path, is not blank.
            if(bo.getUpfileSize() > 0 && bo.getFilestatus() == 0 && !Utils.CheckStringIsNull(bo.getFilename())) {
                long tol = FileSizeUtil.getFileSize(new File(bo.getFilename()));
                // A size of zero or less skips the percentage, which also avoids dividing by zero.
                // Example: 512 of 2048 bytes gives "25.0%", and 1 of 3 bytes gives 33.333… rounded
                // half-up to "33.33%".
                if(tol > 0) {
                    float fs = (float) bo.getUpfileSize();
                    fs = (fs / tol) * 100;
                    double f1 = new BigDecimal(fs).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    viewHolder.tv_type.setText(f1 + "%");
                }
            }

            viewHolder.tv_type.setTag(bo);
            // Tapping resends even while a percentage is shown, and resets the sent size to zero
            // first.
            viewHolder.tv_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MediaRecorderVo vo = (MediaRecorderVo) view.getTag();
                    vo.setUpfileSize(0);//上传进度为0
                    CdrRecordData.getInstance().setMediaRecordVoFile(view.getContext(), vo);//加入上传队列。进行上传
                    SDKDATA.getData(view.getContext()).saveCdrRecordData_E(vo);
                    CdrRecordData.getInstance().SendDataService(view.getContext());
                    StringUtils.toast(view.getContext(),"重传设置成功");
                    MYSP.getInstance().setUpfileStatus(true);
                }
            });
        }

        viewHolder.tv_phone.setTag(bo);
        viewHolder.tv_phone.setOnClickListener(new View.OnClickListener() {    //拨号
            @Override
            public void onClick(View view) {
                MediaRecorderVo vo = (MediaRecorderVo) view.getTag();
                String phoneName = vo.getPhoneNum();

                // The raw phone number from the tagged item is dialled; a null or empty number
                // does nothing.
                if(baseUtil.isNullString(phoneName)){
                    return;
                }
                CallPhone.getInstance(view.getContext()).CallTel(phoneName,0);
            }
        });

    }

    /**
     * Views are looked up once per inflated row in buildHolder and reused on every bind; tv_status
     * holds the direction icon and tv_image the short name text.
     */
    private class ViewHolder {
        TextView tv_name;
        TextView tv_phone;
        TextView tv_time;
        TextView tv_hour;
        ImageView tv_status;
        TextView tv_type;
        TextView tv_image;
    }

}
