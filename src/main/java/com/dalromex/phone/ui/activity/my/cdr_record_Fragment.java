/*
 * Shows a call-detail list by hosting Cdr_Record_ListFragment under a titled top bar. The search
 * icon opens QueryCallDetails, prefilled with the fragment's current filters, under request 1001.
 * When that screen returns code 0, onActivityResult stretches the end date to the end of its day
 * and passes all filters to the fragment's QueryData.
 */
package com.dalromex.phone.ui.activity.my;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.dalromex.phone.R;
import com.dalromex.phone.common.activity.BaseFragmentActivity;
import com.dalromex.phone.ui.activity.my.fragment.Cdr_Record_ListFragment;
import com.dalromex.phone.util.DateUtil;
import com.dalromex.phone.util.baseUtil;

public class cdr_record_Fragment extends BaseFragmentActivity {
	private Cdr_Record_ListFragment cdr_Record_ListFragment;
	/**
	 * Used only inside initFragment; a new transaction is started on each call.
	 */
	private FragmentTransaction fragmentTransaction;


	@Override
	protected int loadLayResId() {


		return R.layout.activity_base_with_top;
	}

	@Override
	protected void buildConvertView() {
		setTitle("通话详单",R.mipmap.img_back, R.id.tv_title);
		ImageView img = (ImageView) findViewById(R.id.img_right);
		img.setImageResource(R.mipmap.img_search_black);
		img.setVisibility(View.VISIBLE);

		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The fragment is created in initFragment; until then the search icon does
				// nothing.
				if(cdr_Record_ListFragment != null) {
					Intent it = new Intent();
					it.putExtra("startdate", cdr_Record_ListFragment.getStartdate());
					it.putExtra("enddate", cdr_Record_ListFragment.getEnddate());
					it.putExtra("seat", cdr_Record_ListFragment.getSeat());
					it.putExtra("call", cdr_Record_ListFragment.getCall());
					it.putExtra("duration", cdr_Record_ListFragment.getDuration());

                    startActivityForResult(QueryCallDetails.class,it, 1001);
				}
			}
		});
	}



	@Override
	protected void buildListeners() {


	}

	@Override
	protected void buildData() {

	}

	@Override
	protected void initFragment() {
		// An existing instance is reused, and replace keeps only one copy in the container.
		if(cdr_Record_ListFragment==null){
			cdr_Record_ListFragment = new Cdr_Record_ListFragment();
		}

		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content,cdr_Record_ListFragment,"ReportListFragment");
		fragmentTransaction.commit();

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only result code 0 is handled, so a RESULT_OK (-1) return is ignored.
        if (requestCode == 1001 && resultCode == 0) {
            if(data != null) {
                String startdate = data.getStringExtra("startdate");
                String enddate = data.getStringExtra("enddate");
                // The end date is parsed, cut back to yyyy-MM-dd and given 23:59:59, so calls
                // during the last day are included.
                if (!baseUtil.isNullString(enddate)) {
                    long aTime = DateUtil.getNowDateTime(enddate);
                    enddate = DateUtil.format(aTime, "yyyy-MM-dd") + " 23:59:59";
                }
                String seat = data.getStringExtra("seat");
                String call = data.getStringExtra("call");
                String duration = data.getStringExtra("duration");

                // Any filter that was not returned is passed on as null.
                cdr_Record_ListFragment.QueryData(startdate, enddate, seat, call, duration);
            }
        }
    }

}
